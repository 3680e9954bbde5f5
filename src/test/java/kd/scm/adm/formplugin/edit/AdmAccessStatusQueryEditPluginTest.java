/*
 * Tests the registration progress query. An account that matches a registration's phone returns a
 * status layout show parameter to the parent and closes the view. A blank or unknown account fails
 * both the code request and submit, shows one message for each, returns nothing and stays open.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.scm.adm.formplugin.TestHost;

/** Registration progress query. */
public class AdmAccessStatusQueryEditPluginTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Opens the query and types the account into number, as a user would.
     */
    private static FormView open(String account) {
        FormView view = TestHost.open("adm_accessstatusquery", new AdmAccessStatusQueryEditPlugin());
        view.getModel().setValue("number", account);
        return view;
    }

    @Test
    public void registeredAccountHandsTheStatusLayoutToTheParent() {
        // The account exists as an enabled srm_user in status C, and the registration's phone
        // matches it.
        TestHost.save("srm_user", "number", "13800001111", "status", "C", "enable", true);
        DynamicObject reg = TestHost.save("adm_supplierreg", "name", "Demo Ltd", "phone", "13800001111", "enable", true);
        // The spaces in the typed account must be dropped, because the match succeeds against the
        // stored numbers, which have no spaces.
        FormView view = open("138 0000 1111");
        view.invokeOperation("submit");

        // Submit returns a show parameter for adm_registerstatus_layout on the registration's pk
        // and closes the query.
        BaseShowParameter layout = (BaseShowParameter) view.getReturnData();
        assertEquals("adm_registerstatus_layout", layout.getFormId());
        assertEquals(reg.getPkValue(), layout.getPkId());
        assertTrue(view.isClosed());
    }

    @Test
    public void blankOrUnknownAccountIsRefused() {
        // Each case gives the account to type and the message getmsg must show; submit then adds
        // the general login message.
        String[][] cases = {{" ", "账号不能为空。"}, {"13800009999", "获取验证码失败，当前用户不存在或已被删除。"}};
        for (String[] c : cases) {
            FormView view = open(c[0]);
            assertFalse(view.click("getmsg"));
            view.invokeOperation("submit");
            assertEquals(List.of(c[1], "登录信息不正确，请查询详情。"), view.getMessages().subList(0, 2));
            assertNull(view.getReturnData());
            assertFalse(view.isClosed());
        }
    }
}
