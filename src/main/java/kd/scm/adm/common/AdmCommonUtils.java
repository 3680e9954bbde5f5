package kd.scm.adm.common;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.Html;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.login.utils.MessageUtils;
import kd.bos.message.api.EmailInfo;
import kd.bos.servicehelper.message.MessageServiceHelper;

/**
 * Verification codes of the supplier portal pages (login, registration): sending a code to the
 * account, the resend interval, checking the typed code and the countdown of the "getmsg" button.
 */
public class AdmCommonUtils {

    private static final String RES = "scm-adm-common";

    /** Seconds before another code may be sent to the same account. */
    private static final int RESEND_SECONDS = 60;

    /** Suffix of the cache key keeping when the last code was sent; an account has no space. */
    private static final String SENT_AT = " sentat";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * When the countdown of the progress bar ends: stops it, shows the button again and hides the
     * countdown html.
     */
    public static void addOnProgressListener(AbstractFormPlugin plugin, String progressKey, String buttonKey,
            String htmlKey) {
        IFormView view = plugin.getView();
        ProgressBar progressBar = view.getControl(progressKey);
        if (progressBar == null) {
            return;
        }
        progressBar.addProgressListener(evt -> {
            progressBar.stop();
            view.setVisible(Boolean.TRUE, buttonKey);
            view.setVisible(Boolean.FALSE, htmlKey);
            view.updateView();
        });
    }

    /**
     * Whether a code may be sent to the account now: "success" false, with the text in "msg",
     * within RESEND_SECONDS of the last code sent to it.
     */
    public static Map<String, Object> getMsgValid(String number, IAppCache verifyCodeExpire) {
        Map<String, Object> result = new HashMap<>(2);
        Long sentAt = verifyCodeExpire.get(number + SENT_AT, Long.class);
        long wait = sentAt == null ? 0 : RESEND_SECONDS - (System.currentTimeMillis() - sentAt) / 1000;
        result.put("success", wait <= 0);
        result.put("msg", wait <= 0 ? "" : ResManager.loadResFormat("验证码已发送，请%1秒后再获取。",
                "AdmCommonUtils_0", RES, wait));
        return result;
    }

    /**
     * Sends a new 6-digit code to the account in the model's "number" (e-mail for an e-mail
     * address, else SMS), keeps it in verifyCodeExpire under the account (and under the digits
     * after a leading "+86"), remembers the time for getMsgValid, sets "verifycodeaccept" in the
     * page cache and starts the countdown in place of the "getmsg" button.
     *
     * @param type the business named in the text, e.g. login or registration
     */
    public static void getMsg(AbstractFormPlugin plugin, IAppCache verifyCodeExpire, String type) {
        IFormView view = plugin.getView();
        String number = String.valueOf(view.getModel().getValue("number"));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        if (StringUtils.isEmail(number)) {
            EmailInfo emailInfo = new EmailInfo();
            emailInfo.setContentMimeType("TEXT");
            List<String> receivers = new ArrayList<>(1);
            receivers.add(number);
            emailInfo.setReceiver(receivers);
            emailInfo.setTitle(ResManager.loadResFormat("邮箱%1验证码", "AdmCommonUtils_1", RES, type));
            emailInfo.setContent(ResManager.loadResFormat(
                    "验证码：%1。您正在使用邮箱验证码%2功能，该验证码仅用于身份验证，请勿泄露给他人使用。",
                    "AdmCommonUtils_2", RES, code, type));
            MessageServiceHelper.sendEmail(emailInfo);
        } else {
            MessageUtils.sendMessage(number, ResManager.loadResFormat(
                    "验证码：%1。您正在使用短信验证码%2功能，该验证码仅用于身份验证，请勿泄露给他人使用。",
                    "AdmCommonUtils_3", RES, code, type));
        }
        verifyCodeExpire.put(number, code);
        // the login page checks a "+86" account by the digits after the prefix
        if (number.startsWith("+86")) {
            verifyCodeExpire.put(number.substring(3).replace("-", ""), code);
        }
        verifyCodeExpire.put(number + SENT_AT, System.currentTimeMillis());
        view.getPageCache().put("verifycodeaccept", "true");
        view.setVisible(Boolean.FALSE, "getmsg");
        view.setVisible(Boolean.TRUE, "htmlap");
        Html html = view.getControl("htmlap");
        html.setConent(getCountdownHtml());
        ProgressBar progressBar = view.getControl("progressbarap");
        progressBar.start();
    }

    /**
     * The error text for the typed code, "" when it is right.
     *
     * @param expected the code sent to the account, null when none was sent or it is gone
     */
    public static String validateVerycode(String expected, String typed) {
        if (StringUtils.isBlank(typed)) {
            return ResManager.loadKDString("验证码不能为空，请填写。", "AdmCommonUtils_4", RES);
        }
        if (StringUtils.isBlank(expected)) {
            return ResManager.loadKDString("验证码已失效，请重新获取。", "AdmCommonUtils_5", RES);
        }
        if (!expected.equals(typed.trim())) {
            return ResManager.loadKDString("验证码不正确，请重新输入。", "AdmCommonUtils_6", RES);
        }
        return "";
    }

    /** "重新获取" with a CSS countdown from RESEND_SECONDS - 1 to 0, one step a second. */
    private static String getCountdownHtml() {
        StringBuilder html = new StringBuilder("<html><style>");
        html.append(".cd{display:inline-block;width:90px;height:28px;line-height:28px;overflow:hidden;")
                .append("border:1px solid #BBB;background-color:#DDD;color:#333;font-size:12px;}")
                .append(".num{display:inline-block;vertical-align:top;animation:run ").append(RESEND_SECONDS)
                .append("s steps(").append(RESEND_SECONDS).append(") forwards;}.num span{display:block;}")
                .append("@keyframes run{to{transform:translateY(-").append(RESEND_SECONDS * 28).append("px);}}")
                .append("</style><body><div class='cd'>")
                .append(ResManager.loadKDString("重新获取", "AdmCommonUtils_7", RES))
                .append("<div class='num'>");
        for (int i = RESEND_SECONDS - 1; i >= 0; i--) {
            html.append("<span>(").append(i).append(")</span>");
        }
        return html.append("</div></div></body></html>").toString();
    }
}
