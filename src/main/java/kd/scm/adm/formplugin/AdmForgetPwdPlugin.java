/*
 * Runs a forgotten-password form in three steps: the user asks for a six-digit code by phone or
 * email, enters it, then sets and confirms a new password. The password is AES-encrypted and saved
 * on the matching srm_user record. beforeClick on getmsg makes the code and keeps it in a
 * distributed cache keyed by page id for 180 seconds. It also notes in the page cache which number
 * the code went to, sends the code, and starts a countdown. beforeDoOperation lets "next" and
 * "confirm" through only when isRightCode and isVerifiedNumber both pass. confirmCallBack writes
 * the password once the user accepts the prompt.
 */
package kd.scm.adm.formplugin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.MessageUtils;
import kd.bos.message.api.EmailInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.AESUtil;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.QueryRecordUtil;

public class AdmForgetPwdPlugin extends AbstractFormPlugin implements ProgresssListener {
    /**
     * App-level cache that gets each sent code, keyed by the raw value of the number field.
     */
    protected IAppCache verifyCodeExpire = AppCache.get("forgetpwdVerifyCodeExpire");
    private static Log log = LogFactory.getLog(AdmForgetPwdPlugin.class);
    /**
     * Cache shared across nodes and not tied to a session; code entries use the page id plus
     * "randomStr" as key, so each open form has its own code.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("SCM_ADM_LOGIN_DATA");

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The opener may pass a "phone" custom parameter, which fills in the account field.
        final Map<String, Object> showParameterMap = getView().getFormShowParameter().getShowParameter().getCustomParams();
        if (showParameterMap != null) {
            final Object phone = showParameterMap.get("phone");
            if (phone != null) {
                getModel().setValue("number", phone);
            }
        }
        // Hides the password fields, the countdown and the confirm button until "next" succeeds.
        setStatusVisible(true);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // getmsg clicks reach beforeClick, and countdown progress events reach onProgress.
        Button getMsg = this.getView().getControl("getmsg");
        getMsg.addClickListener(this);
        ProgressBar progressBar = this.getView().getControl("progressbarap");
        progressBar.addProgressListener(this);
    }

    private void setStatusVisible(boolean isInit) {
        if (isInit) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"setpwd"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"checkpwd"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"htmlap"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"progressbarap"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"confirm"});
        }
    }

    @Override
    public void onProgress(ProgressEvent event) {
        // Handles the first progress callback after start(): it stops the bar, hides the countdown
        // HTML and shows getmsg again so a new code can be requested.
        ProgressBar progressBar = this.getView().getControl("progressbarap");
        progressBar.stop();
        getView().setVisible(Boolean.TRUE, new String[]{"getmsg"});
        getView().setVisible(Boolean.FALSE, new String[]{"htmlap"});
        getView().updateView();
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals("getmsg", source.getKey())) {
            String randomStr = createRandNum();
            // Both texts carry the same code; msg goes by SMS and emailmsg by email.
            String msg = ResManager.loadResFormat(ResManager.loadKDString(
                            "验证码：%1。您正在使用短信验证码注册功能，该验证码仅用于身份验证，请勿泄露给他人使用。",
                            "AdmForgetPwdPlugin_0", "scm-adm-formplugin", new Object[0]),
                    "AdmRegisterPlugin_0", "scm-adm-formplugin", new Object[]{randomStr});
            String emailmsg = ResManager.loadResFormat(ResManager.loadKDString(
                            "验证码：%1。您正在使用邮箱验证码注册功能，该验证码仅用于身份验证，请勿泄露给他人使用。",
                            "AdmForgetPwdPlugin_16", "scm-adm-formplugin", new Object[0]),
                    "AdmRegisterPlugin_0", "scm-adm-formplugin", new Object[]{randomStr});
            // The entry lives 180 seconds. A new request on the same page overwrites the previous
            // code, so only the newest code is accepted.
            cache.put(getView().getPageId() + "randomStr", randomStr, 180);
            // Clearing the miss counter gives each fresh code the full number of wrong attempts.
            getPageCache().remove("codetries");
            String phone = String.valueOf(getModel().getValue("number"));
            // Stores the raw field value before any +86 normalization, because isVerifiedNumber
            // later compares it with the raw field.
            getPageCache().put("verifyNumber", phone);
            verifyCodeExpire.put(phone, randomStr);
            // The email is built before the number is checked, but it is sent only in the email
            // branch below.
            EmailInfo emailInfo = new EmailInfo();
            emailInfo.setContentMimeType("TEXT");
            List<String> receivers = new ArrayList<String>();
            receivers.add(phone);
            emailInfo.setReceiver(receivers);
            emailInfo.setTitle(ResManager.loadKDString("邮箱注册验证码", "AdmForgetPwdPlugin_10", "scm-adm-formplugin", new Object[0]));
            emailInfo.setContent(emailmsg);
            // A blank number cancels the click before any message is sent.
            if (!StringUtils.isNotBlank(phone)) {
                getView().showMessage(ResManager.loadKDString("请输入手机号/邮箱。", "AdmForgetPwdPlugin_12", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // Strips the mainland prefix and dashes, e.g. "+86-13800000000" becomes "13800000000".
            if (phone.startsWith("+86")) {
                phone = phone.substring(3).replace("-", "");
            }
            // Checked in order: a valid phone number goes by SMS; any other value with a dash also
            // goes by SMS; an email address goes by email only when
            // ApiConfigUtil.hasOldMsgConfig() is true; anything else is rejected.
            if (StringUtils.isPhoneNumberValid(phone)) {
                MessageUtils.sendMessage(phone, msg);
            } else if (phone.contains("-")) {
                MessageUtils.sendMessage(phone, msg);

            } else if (StringUtils.isEmail(phone)) {
                if(ApiConfigUtil.hasOldMsgConfig()){
                    MessageServiceHelper.sendEmail(emailInfo);
                } else {
                    getView().showMessage(ResManager.loadKDString("邮件服务未配置，无法发送验证码。", "AdmForgetPwdPlugin_18", "scm-adm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            } else {
                getView().showMessage(ResManager.loadKDString("手机号/邮箱输入错误。", "AdmForgetPwdPlugin_11", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // Swaps the button for the countdown markup and starts the bar whose callback later
            // restores the button.
            getView().setVisible(Boolean.FALSE, new String[]{"getmsg"});
            getView().setVisible(Boolean.TRUE, new String[]{"htmlap"});
            Html html = this.getView().getControl("htmlap");
            html.setConent(getHtmlStr());
            ProgressBar progress = this.getView().getControl("progressbarap");
            progress.start();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        if (StringUtils.equals("next", operateKey)) {
            // Reads the code and the account as text for the checks below.
            String validate = getModel().getValue("phonevalidate").toString();
            String number = getModel().getValue("number").toString();
            if (number == null || number.trim().equals("")) {
                getView().showMessage(ResManager.loadKDString("账号不能为空。", "AdmForgetPwdPlugin_13", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            if (StringUtils.isBlank(validate)) {
                getView().showMessage(ResManager.loadKDString("验证码不能为空，请填写。", "AdmForgetPwdPlugin_3", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // isRightCode runs first and counts a miss. Because of short-circuiting,
            // isVerifiedNumber is checked only when the code matches, and fails if the field no
            // longer equals the number the code was sent to.
            if (!isRightCode(validate) || !isVerifiedNumber()) {
                getView().showMessage(ResManager.loadKDString("验证码不正确，请重新输入。", "AdmForgetPwdPlugin_4", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // 后台校验手机号/邮箱是否已注册
            String phone = String.valueOf(getModel().getValue("number"));
            // Normalizes the number the same way as when sending, so the lookup uses the stored
            // form.
            if (phone.startsWith("+86")) {
                phone = phone.substring(3).replace("-", "");
            }
            if (!phone.trim().equals("") || null != phone) {
                // Looks up one srm_user row by number; null means no account exists for this phone
                // or email.
                DynamicObject dyophone = QueryRecordUtil.queryRecordSet("srm_user", "id", "number", phone, null, null, null, null, null, null, null, "queryOne", null);
                if (null == dyophone) {
                    getView().showMessage(ResManager.loadKDString("当前手机号/邮箱未注册，请重新输入已注册的手机号/邮箱。", "AdmForgetPwdPlugin_17", "scm-adm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            }

            // Locks the account field so it keeps matching verifyNumber, and reveals the password
            // step.
            getView().setEnable(Boolean.FALSE, new String[]{"number"});
            getView().setVisible(Boolean.TRUE, new String[]{"setpwd"});
            getView().setVisible(Boolean.TRUE, new String[]{"checkpwd"});
            getView().setVisible(Boolean.TRUE, new String[]{"confirm"});
            getView().setVisible(Boolean.FALSE, new String[]{"next"});
        }
        // The code is checked again here because it may have expired or been dropped between
        // "next" and "confirm".
        if (StringUtils.equals("confirm", operateKey)) {
            String password = (String) getModel().getValue("password");
            String passwordcfm = (String) getModel().getValue("passwordcfm");
            String validate = getModel().getValue("phonevalidate").toString();
            if (StringUtils.isBlank(validate)) {
                getView().showMessage(ResManager.loadKDString("验证码不能为空，请填写。", "AdmForgetPwdPlugin_3", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            if (!isRightCode(validate) || !isVerifiedNumber()) {
                getView().showMessage(ResManager.loadKDString("验证码不正确，请重新输入。", "AdmForgetPwdPlugin_4", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            if (StringUtils.isBlank(password) || StringUtils.isBlank(passwordcfm)) {
                getView().showMessage(ResManager.loadKDString("密码和确认密码不能为空，请填写。", "AdmForgetPwdPlugin_6", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            String p1 = "";
            if (StringUtils.isNotBlank(password)) {
                // Pattern for letters only; the next two match digits only and symbols only.
                String regexZ = "[A-Za-z]+";
                String regexS = "^\\d+$";
                String regexT = "[~!@#$%^&*.]+";
                p1 = password;
                // && binds tighter than ||, so the test is (length outside 6..12) or all digits or
                // all letters or all symbols. E.g. "abc123" passes, "123456" fails as all digits,
                // and "abcdefg12345x" fails at 13 characters.
                if ((!"".equals(p1)) && (p1.length() < 6 || p1.length() > 12) || p1.matches(regexS) || p1.matches(regexZ) || p1.matches(regexT)) {
                    getView().showMessage(ResManager.loadKDString("密码长度应为 6-12 位且必须为数字、字母或字符的组合。", "AdmForgetPwdPlugin_7", "scm-adm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            }
            if (StringUtils.isNotBlank(passwordcfm)) {
                if (!p1.equals(passwordcfm)) {
                    getView().showMessage(ResManager.loadKDString("密码和确认密码必须一致。", "AdmForgetPwdPlugin_8", "scm-adm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            }
            // The answer comes back to confirmCallBack under id "confirmstatus".
            getView().showConfirm(ResManager.loadKDString("将重置登录密码，是否继续？", "AdmForgetPwdPlugin_14", "scm-adm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("confirmstatus"));
        }
    }

    /**
     * 重置密码
     *
     * @param messageBoxClosedEvent 确认框关闭事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Handles two callbacks. "confirmstatus" with Yes saves the password, and "confirm" closes
        // the form after the success notice.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String password = (String) getModel().getValue("password");
        String phone = String.valueOf(getModel().getValue("number"));
        if (phone.startsWith("+86")) {
            phone = phone.substring(3).replace("-", "");
        }
        // The password is encrypted on every callback; if it fails, the error is logged and
        // encryption stays null.
        String encryption = null;
        try {
            // AES加密密码
            encryption = AESUtil.encryptToString(password.trim(), "AES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            log.error(e);
        }
        if ("confirmstatus".equals(callBackId)) {
            // Only a Yes answer goes on to the save.
            if (messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
                // Rechecks that the field still equals the number the code was sent to.
                if ((!phone.trim().equals("") || phone != null) && isVerifiedNumber()) {
                    QFilter filter = new QFilter("number", "=", phone);
                    // Loads only the number and password fields of the user whose number matches.
                    DynamicObject dyo = BusinessDataServiceHelper.loadSingle("srm_user",
                            "number,password", new QFilter[]{filter});
                    dyo.set("password", encryption);
                    // A non-empty result array is taken as a successful save.
                    Object[] result = SaveServiceHelper.save(dyo.getDataEntityType(), new DynamicObject[]{dyo});
                    if (null != result && result.length > 0) {
                        Map<String, String> returnData = new HashMap<String, String>();
                        returnData.put("success", "true");
                        if ("true".equals(returnData.get("success"))) {
                            // Passes a success flag to the parent form, then shows a notice whose
                            // "confirm" callback closes this form.
                            getView().returnDataToParent(returnData);
                            getView().showConfirm(ResManager.loadKDString("密码重置成功，请使用新密码登录。", "AdmForgetPwdPlugin_15", "scm-adm-formplugin", new Object[0]),
                                    MessageBoxOptions.OK, new ConfirmCallBackListener("confirm"));
                            // Ends this callback so the success path does not fall through to the
                            // "confirm" check below.
                            return;
                        }
                    }
                }
            }
        }
        if ("confirm".equals(callBackId)) {
            getView().close();
        }
    }

    // 生成6位数字验证码
    protected static String createRandNum() {
        SecureRandom secRandom = new SecureRandom();
        //验证码
        StringBuilder sb = new StringBuilder();
        // Six passes of digits 0-9, keeping leading zeros, e.g. "042917".
        for (int i = 0; i <= 5; i++) {
            sb.append(secRandom.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Builds the countdown markup. A column of 60 labels from "(59)" down to "(0)" shifts up one
     * line per second over 60s with steps(60), then the cell shrinks away; the countdown lasts 60s
     * while the code lives 180s.
     */
    private String getHtmlStr() {
        StringBuilder content = new StringBuilder();
        content.append("<html><style>.cell{font-family:'Microsoft YaHei';");
        content.append("width:7em;height:1em;font-size:1em;overflow:hidden;position:relative;line-height:1em;top:28%;left:5%;margin:0;opacity:0;animation:go 60s;transform-origin:left bottom;}");
        content.append(".num{display:inline;position:absolute;margin-top:-1px;margin-left:2px;width:1.8em;color:#333;line-height:1em;text-align:center;text-shadow:0px 0px 0px rgba(255,255,255,.3);animation:run 60s steps(60);}");
        content.append("@keyframes run{0%{top:0;}100%{top:-60em;}}");
        content.append("@keyframes go{0%{opacity:1;}99.84%{opacity:1;transform:rotate(0deg)scale(1);}100%{opacity:0;transform:rotate(0deg)scale(.01);}}.main{display:inline-block;width:90px;height:28px;border:1px solid#BBB;background-color:#DDD;}");
        content.append("</style><body><div class='main'><div class='cell'><span>");
        content.append(getMsg());
        content.append("</span><div class='num'>(59)(58)(57)(56)(55)(54)(53)(52)(51)(50)(49)(48)(47)(46)(45)(44)(43)(42)(41)(40)(39)(38)(37)(36)(35)(34)(33)(32)(31)(30)(29)(28)(27)(26)(25)(24)(23)(22)(21)(20)");
        content.append("(19)(18)(17)(16)(15)(14)(13)(12)(11)(10)(9)(8)(7)(6)(5)(4)(3)(2)(1)(0)</div></div></div></body></html>");
        return content.toString();
    }

    private static String getMsg() {
        return ResManager.loadKDString("重新获取", "AdmForgetPwdPlugin_9", "scm-adm-formplugin", new Object[0]);
    }

    /**
     * Whether the typed code is the one last sent from this page. A code holds for 180 seconds
     * and is dropped at the sixth wrong entry, so a new one has to be requested.
     */
    private boolean isRightCode(String validate) {
        // Same key that beforeClick used when storing the code.
        String key = getView().getPageId() + "randomStr";
        if (StringUtils.equals((String) cache.get(key), validate)) {
            return true;
        }
        String tries = getPageCache().get("codetries");
        // The counter starts at 1 on the first miss. When the stored count is "5", this miss makes
        // it 6, the code is removed, and later checks fail until a new code is sent.
        int time = StringUtils.isBlank(tries) ? 1 : Integer.parseInt(tries) + 1;
        getPageCache().put("codetries", "" + time);
        if (time >= 6) {
            cache.remove(key);
        }
        return false;
    }

    /**
     * Compares the number cached when the code was sent with the current field text; it is false
     * if no code was requested on this page.
     */
    private boolean isVerifiedNumber() {
        String verifyNumber = getPageCache().get("verifyNumber");
        return verifyNumber != null && verifyNumber.equals(String.valueOf(getModel().getValue("number")));
    }
}
