/*
 * Generates an image verification code, shows it in a custom control, and checks the user's typed
 * answer against a shared distributed cache. On bind or on a "refreshcode" custom event, a fresh
 * image and a random token are made. The text is stored in the cache under "register" + tenant id
 * + token, and that same full key is kept in the page cache. Clicking "btnok" reads the key back
 * from the page cache, compares the cached text with the "verifycode" field, and on a match
 * returns the key to the parent view and closes.
 */
package kd.scm.adm.formplugin.edit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.imageio.ImageIO;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.VerifyCode;

import org.apache.commons.codec.binary.Base64;

public class AdmGetVerifyCodeImgPlugin  extends AbstractFormPlugin {

    /**
     * Static, so every plugin instance and every view on this node shares one handle to the
     * "SCM_ADM_LOGIN_DATA" region; entries are looked up by full key alone.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("SCM_ADM_LOGIN_DATA");
    private static final Log logger = LogFactory.getLog(AdmGetVerifyCodeImgPlugin.class);

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        // "customcontrolap" renders the image; it receives a map whose "text" entry is a data URI.
        CustomControl customControl = this.getView().getControl("customcontrolap");
        Map<String, String> data = new HashMap<>();
        VerifyCode verifyCode = new VerifyCode();
        BufferedImage image = verifyCode.getImage();
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "JPEG", imageStream);
        } catch (IOException ex) {
            logger.error("getVerifyCode", ex);
            this.getView().showTipNotification(ResManager.loadKDString("生成验证码失败，请联系系统管理员。", "AdmGetVerifyCodeImgPlugin_5", "scm-adm-formplugin",new Object[0]));
        }
        String content = Base64.encodeBase64String(imageStream.toByteArray());
        String verifycode = verifyCode.getText();
        String vCodeToken = UUID.randomUUID().toString();
        String tenantId = RequestContext.get().getTenantId();
        // The page cache keeps the whole key so click can look the entry up later. It must equal
        // the type + key that setAttribute joins: for tenant "t1" and token "abc", both sides give
        // "registert1abc".
        this.getView().getPageCache().put("codekey","register" + tenantId + vCodeToken);
        // The cached text lives for the timeout of 60 given here, after which the cache no longer
        // returns it and click reports it as expired.
        setAttribute("register",tenantId + vCodeToken, verifycode, 60);
        // The "image/jpeg" prefix matches the "JPEG" format written to the stream above.
        data.put("text", "data:image/jpeg;base64," + content);
        customControl.setData(data);
    }



    /**
     * Overwriting "codekey" points the page at the new entry only. The previous cache entry is not
     * removed and simply waits out its own timeout.
     */
    public void customEvent(CustomEventArgs e) {
        if ("refreshcode".equals(e.getEventName())){
            CustomControl customControl = this.getView().getControl(
                "customcontrolap");
            Map<String, String> data = new HashMap<>();
            VerifyCode verifyCode = new VerifyCode();
            BufferedImage image = verifyCode.getImage();
            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "JPEG", imageStream);
            } catch (IOException ex) {
                logger.error("getVerifyCode", ex);
                this.getView().showTipNotification(ResManager.loadKDString("生成验证码失败，请联系系统管理员。", "AdmGetVerifyCodeImgPlugin_5", "scm-adm-formplugin",new Object[0]));
            }
            String content = Base64.encodeBase64String(imageStream.toByteArray());
            String verifycode = verifyCode.getText();
            String vCodeToken = UUID.randomUUID().toString();
            String tenantId = RequestContext.get().getTenantId();
            this.getView().getPageCache().put("codekey","register" + tenantId + vCodeToken);
            setAttribute("register",tenantId + vCodeToken, verifycode, 60);
            data.put("text", "data:image/jpeg;base64," + content);
            customControl.setData(data);
            // The old typed value belonged to the previous image, so it is cleared before the
            // control and field are redrawn.
            this.getModel().setValue("verifycode", null);
            this.getView().updateView("verifycode");
            this.getView().updateView("customcontrolap");
        }
    }

    /**
     * Joins type and key with no separator, so callers must pass the same split of the key that
     * readers rebuild.
     */
    public static void setAttribute(String type,String key, String value, int timeout) {
        cache.put(type + key, value, timeout);
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button button = this.getView().getControl("btnok");
        button.addClickListener(this);
        Label label = this.getView().getControl("refreshimg");
        label.addClickListener(this);
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        BeforeClickEvent bevt = (BeforeClickEvent)evt;
        // "source.key" tells which of the two controls registered in registerListener was clicked.
        final Object key = bevt.getVarMap().get("source.key");
        if("refreshimg".equals(key)){
            this.getModel().setValue("verifycode", null);
            this.getView().updateView();
        }
        else if("btnok".equals(key)){
            String codekey = this.getView().getPageCache().get("codekey");
            Object verifycode = this.getModel().getValue("verifycode");
            String cacheverifycode = (String) cache.get(codekey);
            // A blank cached value covers three cases: a timed-out entry, an already used one, or
            // a missing key. It is checked before the input so that the user is asked to
            // regenerate the image rather than retype.
            if(StringUtils.isBlank(cacheverifycode)){
                this.getModel().setValue("verifycode", null);
                this.getView().showTipNotification(ResManager.loadKDString("图形验证码已过期，请点击重新生成验证码。", "AdmGetVerifyCodeImgPlugin_2", "scm-adm-formplugin", new Object[0]));
            }
            else if(Objects.isNull(verifycode)|| StringUtils.isBlank(verifycode.toString())){
                this.getView().showTipNotification(ResManager.loadKDString("请输入图形验证码。", "AdmGetVerifyCodeImgPlugin_1", "scm-adm-formplugin", new Object[0]));
            }
            else if(cacheverifycode.equalsIgnoreCase(verifycode.toString())){
                // Removing the entry before returning means each code can pass only once. A second
                // click would reach the expired branch.
                cache.remove(codekey);
                // The parent receives the cache key itself, not the code text.
                this.getView().returnDataToParent(codekey);
                this.getView().showTipNotification(ResManager.loadKDString("验证成功。", "AdmGetVerifyCodeImgPlugin_3", "scm-adm-formplugin", new Object[0]));
                this.getView().close();
            }
            else{
                this.getView().showTipNotification(ResManager.loadKDString("图形验证码错误，请重新输入。", "AdmGetVerifyCodeImgPlugin_4", "scm-adm-formplugin", new Object[0]));
                // A wrong answer leaves the cache entry in place, so the user can retry against
                // the same image until its timeout.
                this.getModel().setValue("verifycode", null);
                this.getView().updateView();
            }
        }
    }



}
