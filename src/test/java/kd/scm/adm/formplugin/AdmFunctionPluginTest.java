/*
 * Tests the function card, opened with AdmFunctionPlugin inside a host page for a number. Each
 * entry key opens a form or list for the registration found through that number. user opens the
 * adm_user form by the srm_user pk, and supplierreg opens the registration bill. The other keys
 * open adm_* lists that hold only audited (C) bills of that registration. When no user or
 * registration is found, the click shows an error and opens nothing.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.NUMBER;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.card;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.host;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.QueryServiceHelper;

/** The function card opens each entry's form or list for the user's registration. */
public class AdmFunctionPluginTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    private static FormView function(String number) {
        return card(host(number), "adm_function", new AdmFunctionPlugin());
    }

    @Test
    public void entriesOpenTheUsersFormsAndLists() {
        Object reg = supplier().getPkValue();
        // After the reset, the only srm_user is the one saved by supplier(), so queryOne finds it.
        Object user = QueryServiceHelper.queryOne("srm_user", "id", null).get("id");
        DynamicObject mine = TestHost.save("adm_aptitude", "supplier", reg, "billstatus", "C");
        // A bill in status A and a C bill of another registration are both left out of the
        // aptitude list.
        TestHost.save("adm_aptitude", "supplier", reg, "billstatus", "A");
        TestHost.save("adm_aptitude", "supplier", TestHost.save("adm_supplierreg", "name", "B").getPkValue(),
                "billstatus", "C");
        // One audited bill of the registration for each other list; adm_samplenotify gets none.
        for (String bill : List.of("adm_scene", "adm_sample", "adm_material", "adm_approve")) {
            TestHost.save(bill, "supplier", reg, "billstatus", "C");
        }
        FormView card = function(NUMBER);

        String[] keys = {"user", "supplierreg", "aptitude", "scene", "samplenotify", "sample", "material", "approve"};
        for (String key : keys) {
            card.click(key);
        }
        List<FormShowParameter> shown = card.getShownForms();
        assertEquals("adm_user", shown.get(0).getFormId());
        assertEquals(user, ((BaseShowParameter) shown.get(0)).getPkId());
        assertEquals("adm_supplierreg", shown.get(1).getFormId());
        assertEquals(reg, ((BillShowParameter) shown.get(1)).getPkId());
        // From index 2, each entry opens a list whose form id is "adm_" plus the key. Each list
        // holds one row, except samplenotify, which holds none.
        for (int i = 2; i < keys.length; i++) {
            assertTrue(shown.get(i) instanceof ListShowParameter);
            assertEquals("adm_" + keys[i], shown.get(i).getFormId());
            assertEquals("samplenotify".equals(keys[i]) ? 0 : 1, ((ListView) card.getChildView("adm_" + keys[i])).getRows().size());
        }
        List<DynamicObject> rows = ((ListView) card.getChildView("adm_aptitude")).getRows();
        assertEquals(1, rows.size());
        assertEquals(mine.getPkValue(), rows.get(0).getPkValue());
    }

    @Test
    public void withoutUserOrRegistrationEntriesGiveTheirError() {
        // The user exists, but no adm_supplierreg is saved, so supplierreg finds no registration;
        // "13000000000" matches no user.
        TestHost.save("srm_user", "number", NUMBER, "status", "C", "enable", true, "enterprise", "No Such Ltd");
        FormView card = function(NUMBER);
        card.click("supplierreg");
        FormView unknown = function("13000000000");
        unknown.click("user");

        assertEquals("没有找到手机号为：" + NUMBER + "的企业注册资料。", card.getMessages().get(0));
        assertEquals("没有找到手机号为：13000000000的用户注册资料。", unknown.getMessages().get(0));
        // Neither error click opens a form.
        assertTrue(card.getShownForms().isEmpty() && unknown.getShownForms().isEmpty());
    }
}
