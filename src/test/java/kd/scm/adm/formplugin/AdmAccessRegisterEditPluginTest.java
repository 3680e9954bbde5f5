/*
 * Tests the registration account step on the adm_accessregister form, with the host reset before
 * each case. A valid phone account lets the code click pass, and a submit then hands an
 * adm_companyinfo_register show parameter back to the parent and closes the page. A refused submit
 * result sets no return data and leaves the page open. An account that is neither a phone number
 * nor an email cancels both the click and the submit with messages.
 */
package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;

/** The account step of registration. */
public class AdmAccessRegisterEditPluginTest {
    @Before
    public void setUp() {
        // Without the reset, records and messages from an earlier case would stay in the host and
        // show up in later assertions.
        Host.reset();
    }

    private static FormView open(String account) {
        FormView view = TestHost.open("adm_accessregister", new AdmAccessRegisterEditPlugin());
        view.getModel().setValue("name", "Li Lei");
        view.getModel().setValue("number", account);
        return view;
    }

    @Test
    public void submitHandsCompanyInfoToTheParentAndCloses() {
        FormView view = open("13800001111");
        assertTrue(view.click("getmsg"));
        view.invokeOperation("submit");

        BaseShowParameter info = (BaseShowParameter) view.getReturnData();
        assertEquals("adm_companyinfo_register", info.getFormId());
        // The account "13800001111" comes back twice, as "phone" and as "number", and isfinish is
        // the boolean true.
        assertEquals(Map.of("phone", "13800001111", "name", "Li Lei", "number", "13800001111", "isfinish", true),
                info.getCustomParams());
        assertTrue(view.isClosed());
    }

    @Test
    public void failedSubmitKeepsThePageOpen() {
        AdmAccessRegisterEditPlugin plugin = new AdmAccessRegisterEditPlugin();
        FormView view = TestHost.open("adm_accessregister", plugin);
        view.getModel().setValue("number", "13800001111");
        // what the host hands the plug-in when the server refuses the submit
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new AbstractOperate("submit") {
        }, "submit", new OperationResult(false, List.of("refused"))));
        // A failed OperationResult means the plug-in sets no return data and does not close the
        // view.
        assertNull(view.getReturnData());
        assertFalse(view.isClosed());
    }

    @Test
    public void badNumberCancelsClickAndSubmit() {
        FormView view = open("12345");
        // "12345" is neither a phone number nor an email, so the click returns false and the
        // submit gives null.
        assertFalse(view.click("getmsg"));
        assertNull(view.invokeOperation("submit"));
        // Only the first two messages are compared: a header line, then the detail line, which
        // ends in a newline.
        assertEquals(List.of("注册资料不符合要求，请查看详情：", "账号(12345)不是有效的手机号或邮箱。\n"),
                view.getMessages().subList(0, 2));
        assertFalse(view.isClosed());
    }
}
