/*
 * Tests password reset on adm_forgetpwd, opened with the account as the "phone" custom param.
 * getmsg sends a code by SMS (the MessageUtils outbox) for a phone, or by mail (the
 * MessageServiceHelper outbox) for an email. next checks the typed code and the account, then
 * shows setpwd and disables number. confirm checks the password rules, asks for confirmation,
 * saves the password encrypted and returns success. The next helper asks for a code, reads it back
 * with AdmLoginPluginTest.code and runs next.
 */
package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.login.utils.MessageUtils;
import kd.bos.message.api.EmailInfo;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.scm.common.util.AESUtil;

/** Password reset with a code. */
public class AdmForgetPwdPluginTest {
    /**
     * An 11-digit phone account, used bare and with a "+86-" prefix.
     */
    private static final String ACCOUNT = "13800001111";

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Opens the form as the login page does, with the account as "phone". */
    private static FormView open(String account) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("adm_forgetpwd");
        p.setCustomParam("phone", account);
        return FormView.open(p, new AdmForgetPwdPlugin());
    }

    /** Asks for a code and enters it (or the typed text when given), then runs next. */
    private static FormView next(String account, String typed) {
        FormView view = open(account);
        assertTrue(view.click("getmsg"));
        // Each SMS outbox entry holds the receiver at index 0 (checked below) and the text at
        // index 1, from which the code is read.
        String code = AdmLoginPluginTest.code(MessageUtils.getOutbox().get(0)[1]);
        // A null typed value enters the real code; any other text is typed as given.
        view.getModel().setValue("phonevalidate", typed == null ? code : typed);
        view.invokeOperation("next");
        return view;
    }

    @Test
    public void codeBySmsThenNewPasswordIsSavedEncrypted() throws Exception {
        DynamicObject user = TestHost.save("srm_user", "number", ACCOUNT, "status", "C", "enable", true);
        FormView view = next(ACCOUNT, null);
        assertEquals(ACCOUNT, MessageUtils.getOutbox().get(0)[0]);
        assertTrue(view.isVisible("setpwd"));
        assertFalse(view.isEnabled("number"));

        view.getModel().setValue("password", "Abc123");
        view.getModel().setValue("passwordcfm", "Abc123");
        view.invokeOperation("confirm");
        // The first Yes answers the save confirmation; the password is not stored before it.
        view.answerConfirm(MessageBoxResult.Yes);

        DynamicObject saved = BusinessDataServiceHelper.loadSingle(user.getPkValue(), "srm_user");
        assertNotEquals("Abc123", saved.getString("password"));
        // The stored value differs from "Abc123" but decrypts back to it, and status C is
        // unchanged.
        assertEquals("Abc123", AESUtil.decryptToStringNew(saved.getString("password")));
        assertEquals("C", saved.getString("status"));
        // The success flag is the string "true", not a boolean; a second Yes closes the form.
        assertEquals("true", ((Map<?, ?>) view.getReturnData()).get("success"));
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.isClosed());
    }

    @Test
    public void emailAccountGetsItsCodeByMailWhereTheSettingSaysSo() {
        open("sup@example.com").click("getmsg");
        List<EmailInfo> mails = MessageServiceHelper.getOutbox();
        assertEquals(List.of("sup@example.com"), mails.get(0).getReceiver());
        // code() reading a code from the mail content shows that the mail carries one.
        AdmLoginPluginTest.code(mails.get(0).getContent());

        // The property is cleared in finally, so a failed assertion cannot leave it set for other
        // tests.
        System.setProperty("scm.oldmsgconfig", "false");
        FormView noConfig = open("sup@example.com");
        try {
            assertFalse(noConfig.click("getmsg"));
        } finally {
            System.clearProperty("scm.oldmsgconfig");
        }
        // Only the first mail is in the outbox, no SMS is sent instead, and getmsg stays visible
        // for a retry.
        assertEquals(1, MessageServiceHelper.getOutbox().size());
        assertTrue(MessageUtils.getOutbox().isEmpty());
        assertTrue(noConfig.isVisible("getmsg"));
        assertEquals(List.of("邮件服务未配置，无法发送验证码。"), noConfig.getMessages());
    }

    @Test
    public void codeIsDroppedAtTheSixthWrongEntry() {
        TestHost.save("srm_user", "number", ACCOUNT, "status", "C", "enable", true);
        // "000000x" is wrong; with five more runs of next that makes six wrong entries. The right
        // code typed afterwards no longer opens setpwd.
        FormView view = next(ACCOUNT, "000000x");
        for (int i = 0; i < 5; i++) {
            view.invokeOperation("next");
        }
        view.getModel().setValue("phonevalidate", AdmLoginPluginTest.code(MessageUtils.getOutbox().get(0)[1]));
        view.invokeOperation("next");
        assertFalse(view.isVisible("setpwd"));
    }

    @Test
    public void plus86AccountIsResetUnderItsLocalNumber() {
        TestHost.save("srm_user", "number", ACCOUNT, "status", "C", "enable", true);
        // The "+86-" prefix is dropped: the SMS goes to the local number and the user saved under
        // it is found.
        FormView view = next("+86-" + ACCOUNT, null);
        assertEquals(ACCOUNT, MessageUtils.getOutbox().get(0)[0]);
        assertTrue(view.isVisible("setpwd"));

        // "+86138000" leaves too few digits, so getmsg is refused with the input error.
        FormView shortOne = open("+86138000");
        assertFalse(shortOne.click("getmsg"));
        assertEquals(List.of("手机号/邮箱输入错误。"), shortOne.getMessages());
    }

    @Test
    public void nextRefusesBlankOrWrongCodeAndUnknownAccount() {
        FormView blank = open("");
        assertFalse(blank.click("getmsg"));
        assertEquals(List.of("请输入手机号/邮箱。"), blank.getMessages());

        TestHost.save("srm_user", "number", ACCOUNT, "status", "C", "enable", true);
        FormView wrong = next(ACCOUNT, "abcdef");
        assertEquals(List.of("验证码不正确，请重新输入。"), wrong.getMessages());
        assertFalse(wrong.isVisible("setpwd"));

        // The reset removes the saved user, so the correct code leads to the not-registered
        // message.
        Host.reset();
        FormView unknown = next(ACCOUNT, null);
        assertEquals(List.of("当前手机号/邮箱未注册，请重新输入已注册的手机号/邮箱。"), unknown.getMessages());
        assertFalse(unknown.isVisible("setpwd"));
    }

    @Test
    public void confirmRefusesPasswordsAgainstTheRules() {
        TestHost.save("srm_user", "number", ACCOUNT, "status", "C", "enable", true);
        FormView view = next(ACCOUNT, null);
        // The cases are digits only, too short, and a confirmation that does not match.
        String[][] cases = {{"123456", "123456", "密码长度应为 6-12 位且必须为数字、字母或字符的组合。"},
            {"Abc1", "Abc1", "密码长度应为 6-12 位且必须为数字、字母或字符的组合。"},
            {"Abc123", "Abc124", "密码和确认密码必须一致。"}};
        for (String[] c : cases) {
            view.getModel().setValue("password", c[0]);
            view.getModel().setValue("passwordcfm", c[1]);
            view.invokeOperation("confirm");
            // Messages pile up across the cases, so only the newest one is compared.
            assertEquals(c[2], view.getMessages().get(view.getMessages().size() - 1));
        }
        // None of the rejected passwords reaches the save confirmation.
        assertNull(view.getConfirmMessage());
    }
}
