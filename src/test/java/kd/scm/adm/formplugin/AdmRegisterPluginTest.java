/*
 * Checks the supplier registration page. page fills the company name, credit code, contact,
 * account and agreement box. A code is then obtained with AdmLoginPluginTest.requestCode, which
 * works because this page has the same getmsg button and picture dialog, and submit is invoked. A
 * successful submit is checked through the saved adm_supplierreg row found by phone; a refusal is
 * checked through the last message, with the code planted in the app cache instead of sent.
 */
package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.cloudkingdee.CloudDataUtils;

/** The supplier registration page. */
public class AdmRegisterPluginTest {
    private static final String PHONE = "13800002222";

    @Before
    public void setUp() {
        Host.reset();
    }

    private static FormView page(String enterprise, String creditno, String number, boolean agreed) {
        FormView view = TestHost.open("adm_register", new AdmRegisterPlugin());
        view.getModel().setValue("enterprise", enterprise);
        view.getModel().setValue("creditno", creditno);
        view.getModel().setValue("name", "Li Lei");
        view.getModel().setValue("number", number);
        view.getModel().setValue("isagreed", agreed);
        return view;
    }

    private static DynamicObject registration(String account) {
        // Finds the registration by phone; null when none was saved.
        return QueryServiceHelper.queryOne("adm_supplierreg", "id,name,societycreditcode,linkman",
                new QFilter[] {new QFilter("phone", "=", account)});
    }

    @Test
    public void submitSavesRegistrationAndOpensIt() {
        FormView view = page("Demo Ltd", "91110000MA01", PHONE, true);
        view.getModel().setValue("validate", AdmLoginPluginTest.requestCode(view));
        view.invokeOperation("submit");

        DynamicObject reg = registration(PHONE);
        // Spaces are removed on save: Demo Ltd becomes DemoLtd and Li Lei becomes LiLei.
        assertEquals("DemoLtd", reg.getString("name"));
        assertEquals("91110000MA01", reg.getString("societycreditcode"));
        assertEquals("LiLei", reg.getString("linkman"));
        // The last shown form is the saved registration, opened by its id.
        FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("adm_supplierreg", shown.getFormId());
        assertEquals(reg.get("id"), ((BaseShowParameter) shown).getPkId());
        assertTrue(view.isClosed());
    }

    @Test
    public void plus86NumberIsRegisteredUnderItsLocalNumber() {
        FormView view = page("Demo Ltd", "91110000MA01", "+86-" + PHONE, true);
        view.getModel().setValue("validate", AdmLoginPluginTest.requestCode(view));
        view.invokeOperation("submit");
        // The +86- prefix is dropped, so the registration is found under the bare number.
        assertEquals("DemoLtd", registration(PHONE).getString("name"));
    }

    /** Submits with code 123456 sent to the account and typedCode typed; the detail of the refusal. */
    private static String refusal(FormView view, String typedCode) {
        // Plants 123456 as the live code for PHONE so no SMS is needed; the abc case is refused
        // with the account message instead.
        AppCache.get("verifyCodeExpire").put(PHONE, "123456");
        view.getModel().setValue("validate", typedCode);
        view.invokeOperation("submit");
        assertFalse(view.isClosed());
        List<String> messages = view.getMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void eachCheckRefusesWithItsMessage() {
        TestHost.save("srm_blackenterprise", "name", "BlackLtd", "billstatus", "C");
        TestHost.save("adm_supplierreg", "name", "TakenLtd", "societycreditcode", "TAKEN1", "phone", "13900000001");

        // Each case breaks one check and keeps the rest valid: blacklisted name, name taken,
        // credit code taken, bad account, wrong code, agreement unticked.
        assertTrue(refusal(page("BlackLtd", "C1", PHONE, true), "123456").contains("企业名称(BlackLtd) 状态异常"));
        assertTrue(refusal(page("TakenLtd", "C2", PHONE, true), "123456").contains("企业名称(TakenLtd)已注册"));
        assertTrue(refusal(page("NewLtd", "TAKEN1", PHONE, true), "123456").contains("信用代码(TAKEN1)已注册"));
        assertTrue(refusal(page("NewLtd", "C3", "abc", true), "123456").contains("账号(abc)不是有效的手机号或邮箱"));
        assertTrue(refusal(page("NewLtd", "C3", PHONE, true), "654321").contains("验证码不正确"));
        assertTrue(refusal(page("NewLtd", "C3", PHONE, false), "123456").contains("已阅读并同意协议必须勾选"));
        // None of the refused submits saved anything under PHONE.
        assertEquals(null, registration(PHONE));
    }

    @Test
    public void companyNameFillsCreditCodeAndIconsFollow() {
        // Enables the display reference and both lookup configs so that the company name lookup
        // runs; CloudDataUtils.register supplies the credit code for DemoLtd.
        TestHost.save("srm_declarationref", "cfmstatus", "B", "isdisplay", true);
        TestHost.save("srm_qichachaconfig", "enable", true);
        TestHost.save("srm_skyeyeconfig", "enable", true);
        CloudDataUtils.register("DemoLtd", "91110000MA01");
        FormView view = TestHost.open("adm_register", new AdmRegisterPlugin());
        view.getModel().setValue("creditno", "OLD1");

        view.getModel().setValue("enterprise", "DemoLtd");

        // Typing the name replaces the credit code typed before, OLD1, with the looked-up one and
        // shows the name success icon.
        assertEquals("91110000MA01", view.getModel().getValue("creditno"));
        assertTrue(view.isVisible("namesuccess"));
        assertFalse(view.isVisible("namefail"));
        // A credit code that doesn't match the lookup shows its fail icon.
        view.getModel().setValue("creditno", "WRONG");
        assertTrue(view.isVisible("nofail"));
        assertFalse(view.isVisible("nosuccess"));
    }

    @Test
    public void agreementLinkOpensPublishedNotices() {
        FormView view = TestHost.open("adm_register", new AdmRegisterPlugin());
        view.click("agreement");
        // With no published help notice, the link only warns.
        assertTrue(view.getMessages().get(0).contains("注册协议未发布"));

        DynamicObject help = TestHost.save("srm_srmhelp", "biztype", "2", "status", "1", "billstatus", "C");
        view.click("agreement");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("srm_srmreg_query", shown.getFormId());
        // The notice ids are passed joined with a trailing comma, so a single notice with key 5
        // gives 5,.
        assertEquals(help.getPkValue() + ",", shown.getCustomParams().get("noticeId").toString());
    }
}
