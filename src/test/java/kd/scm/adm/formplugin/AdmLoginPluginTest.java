/*
 * Drives the login form the way a supplier would: open it with an account, click getmsg to get the
 * picture-code dialog, type the picture code read back from the cache, read the six-digit code
 * from the SMS or mail outbox, type it into validate and invoke login. The static helpers are
 * shared with other tests, and AdmRegisterPluginTest calls requestCode on its own page, so they
 * must stay static and keep their order: the picture code has to be confirmed before any code
 * reaches an outbox. Each test starts from a reset host, and the outbox reads by index depend on
 * that.
 */
package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.login.utils.MessageUtils;
import kd.bos.message.api.EmailInfo;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.bos.url.UrlService;

/** Login with a code, opened as the host opens the login form. */
public class AdmLoginPluginTest {
    private static final String ACCOUNT = "13800001111";

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Opens adm_login with a fresh plugin instance and types the account into the number field;
     * nothing is clicked yet.
     */
    static FormView openLogin(String account) {
        FormView login = TestHost.open("adm_login", new AdmLoginPlugin());
        login.getModel().setValue("number", account);
        return login;
    }

    /** Clicks getmsg and confirms the picture code in its dialog. */
    static void confirmPicture(FormView login) {
        login.click("getmsg");
        FormView dialog = login.getChildView("adm_getverifycodeimg");
        // The dialog's page cache holds only the key, under codekey; the picture text itself sits
        // under that key in the SCM_ADM_LOGIN_DATA sessionless cache.
        String picture = (String) CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("SCM_ADM_LOGIN_DATA").get(dialog.getPageCache().get("codekey"));
        // The code is typed in lower case, so a passing test shows that the picture check ignores
        // case.
        dialog.getModel().setValue("verifycode", picture.toLowerCase());
        dialog.click("btnok");
        // The dialog must close once the picture code is accepted.
        assertTrue(dialog.isClosed());
    }

    static String code(String text) {
        // Returns the first run of six digits in the text: "your code 482913" gives "482913". The
        // assertion fails the test when no such run exists.
        Matcher code = Pattern.compile("\\d{6}").matcher(text);
        assertTrue(code.find());
        return code.group();
    }

    /** Clicks getmsg and confirms the picture code; answers the code that reached the outbox. */
    static String requestCode(FormView login) {
        confirmPicture(login);
        // Each outbox entry holds the receiver at index 0, as the first test checks, and the text
        // at index 1; the newest entry is the last.
        List<String[]> outbox = MessageUtils.getOutbox();
        return code(outbox.get(outbox.size() - 1)[1]);
    }

    static FormView auditedSupplier(String account) {
        // Status C with enable true is what these tests treat as an audited user; the
        // registration's phone equals the account so that login can find it.
        TestHost.save("srm_user", "number", account, "status", "C", "enable", true);
        TestHost.save("adm_supplierreg", "name", "Demo Ltd", "phone", account, "enable", true);
        return openLogin(account);
    }

    @Test
    public void auditedSupplierLogsInWithCodeAndOpensItsStatusPage() {
        TestHost.save("srm_user", "number", ACCOUNT, "status", "C", "enable", true);
        DynamicObject reg = TestHost.save("adm_supplierreg", "name", "Demo Ltd", "phone", ACCOUNT, "enable", true);
        FormView login = openLogin(ACCOUNT);

        login.getModel().setValue("validate", requestCode(login));
        login.invokeOperation("login");

        assertEquals(ACCOUNT, MessageUtils.getOutbox().get(0)[0]);
        // The status page is the last form shown, after the picture-code dialog.
        FormShowParameter shown = login.getShownForms().get(login.getShownForms().size() - 1);
        assertEquals("adm_registerstatus", shown.getFormId());
        assertEquals(reg.getPkValue(), ((BaseShowParameter) shown).getPkId());
        assertTrue(login.isClosed());
    }

    @Test
    public void emailAccountGetsItsCodeByMail() {
        FormView login = auditedSupplier("sup@example.com");
        confirmPicture(login);

        // A mail account gets nothing by SMS; the code arrives in the mail outbox instead,
        // addressed to the account alone.
        assertTrue(MessageUtils.getOutbox().isEmpty());
        EmailInfo mail = MessageServiceHelper.getOutbox().get(0);
        assertEquals(List.of("sup@example.com"), mail.getReceiver());
        login.getModel().setValue("validate", code(mail.getContent()));
        login.invokeOperation("login");
        assertTrue(login.isClosed());
    }

    @Test
    public void getmsgRefusesBlankAccountAndThrottlesTheSeventhRequest() {
        // An account of blanks only is refused before the picture dialog opens.
        FormView blank = openLogin(" ");
        blank.click("getmsg");
        assertTrue(blank.getMessages().contains("账号不能为空。"));
        assertTrue(blank.getShownForms().isEmpty());

        FormView login = auditedSupplier(ACCOUNT);
        // No dialog is confirmed here, so no code is sent and only the request count rises. Six
        // requests pass; the seventh returns false, and the throttle message is the only message.
        for (int i = 0; i < 6; i++) {
            assertTrue(login.click("getmsg"));
        }
        assertFalse(login.click("getmsg"));
        assertEquals(6, login.getShownForms().size());
        assertEquals(List.of("操作频繁，请稍后再试。"), login.getMessages());
    }

    @Test
    public void afterACodeTheButtonCountsDownAndAResendWaits() {
        FormView login = auditedSupplier(ACCOUNT);
        requestCode(login);
        // While the countdown runs, the getmsg button is hidden; after the progress bar's event it
        // shows again and the htmlap countdown text hides.
        assertFalse(login.isVisible("getmsg"));
        login.progress("progressbarap");
        assertTrue(login.isVisible("getmsg"));
        assertFalse(login.isVisible("htmlap"));

        // Even after the countdown, a resend is refused with a wait message and no second dialog
        // opens.
        assertFalse(login.click("getmsg"));
        assertTrue(login.getMessages().get(login.getMessages().size() - 1).startsWith("验证码已发送，请"));
        assertEquals(1, login.getShownForms().size());
    }

    @Test
    public void wrongCodeIsRefused() {
        FormView login = auditedSupplier(ACCOUNT);
        String code = requestCode(login);
        // Builds a six-digit code that differs from the real one: 482913 gives 482914, and 999999
        // wraps to 0, padded to 000000.
        login.getModel().setValue("validate", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        // A refused login yields null, adds the wrong-code message and leaves the form open, with
        // the picture dialog still the only shown form.
        assertNull(login.invokeOperation("login"));

        assertTrue(login.getMessages().contains("验证码不正确，请重新输入。"));
        assertEquals(1, login.getShownForms().size());
        assertFalse(login.isClosed());
    }

    @Test
    public void prefixedAccountsLogInUnderTheirLocalNumber() {
        for (String account : new String[] {"86-" + ACCOUNT, "+86-" + ACCOUNT}) {
            // The reset inside the loop keeps the outbox, send count and resend wait of the first
            // prefix from affecting the second.
            Host.reset();
            // The user and the registration are saved under the bare number; the form this helper
            // opens is not used.
            auditedSupplier(ACCOUNT);
            FormView login = openLogin(account);
            login.getModel().setValue("validate", requestCode(login));
            login.invokeOperation("login");
            // Index 0 is the picture dialog and index 1 is the status page, found under the local
            // number.
            assertEquals("adm_registerstatus", login.getShownForms().get(1).getFormId());
        }
        // +86 followed by too few digits fails the format check, and its message comes first.
        FormView shortOne = openLogin("+86138000");
        shortOne.click("getmsg");
        assertEquals("“账号”格式不正确，请重新输入。", shortOne.getMessages().get(0));
    }

    @Test
    public void unknownUnauditedOrDisabledAccountGetsNoCode() {
        TestHost.save("srm_user", "number", "13800002222", "status", "A", "enable", true);
        TestHost.save("srm_user", "number", "13800003333", "status", "C", "enable", false);
        String[][] cases = {{"13800009999", "获取验证码失败，当前用户不存在或已被删除。"},
            {"13800002222", "当前用户还未经过采购方审核，暂时不能登录。"}, {"13800003333", "当前用户已经被禁用，不能再登录。"}};
        for (String[] c : cases) {
            FormView login = openLogin(c[0]);
            login.click("getmsg");
            // Each refusal gives two messages, the specific one and then a general one, and opens
            // no dialog.
            assertEquals(List.of(c[1], "登录信息不正确，请查询详情。"), login.getMessages());
            assertTrue(login.getShownForms().isEmpty());
        }
        assertTrue(MessageUtils.getOutbox().isEmpty());
    }

    @Test
    public void enabledPlatformUserIsSentToTheLoginPage() {
        UrlService.setDomainUrl("https://srm.example.com/ierp/");
        // A platform user with this phone and no srm_user is not sent a code but is asked to
        // confirm.
        TestHost.save("bos_user", "number", "u1", "phone", ACCOUNT, "enable", true);
        FormView login = openLogin(ACCOUNT);
        login.click("getmsg");

        assertNotNull(login.getConfirmMessage());
        assertTrue(login.getShownForms().isEmpty());
        login.answerConfirm(MessageBoxResult.Yes);
        // Answering Yes opens the domain URL with login.html appended and closes the login form.
        assertEquals(List.of("https://srm.example.com/ierp/login.html"), login.getOpenedUrls());
        assertTrue(login.isClosed());
    }
}
