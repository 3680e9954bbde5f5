/*
 * Tests the supplier bill and list plug-ins. Records are saved for user 1's partner with a chosen
 * audit status. The tests check the status tab, the conditions under which change is refused, and
 * that change opens adm_supplierchg on the right supplier from both the bill and the list.
 */
package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.mvc.ListView;
import kd.scm.adm.formplugin.edit.AdmSupplierEdit;
import kd.scm.adm.formplugin.list.AdmSupplierList;

/** The supplier bill and list. */
public class AdmSupplierTest {
    /**
     * The partner of user 1, set in setUp, that owns the suppliers made by the supplier helper.
     */
    private Object partner;

    @Before
    public void setUp() {
        Host.reset();
        partner = TestHost.partner();
    }

    private Object supplier(String auditstatus) {
        return TestHost.save("adm_supplier", "auditstatus", auditstatus, "bizpartner", partner).getPkValue();
    }

    /**
     * Asserts that the first form opened is adm_supplierchg and returns the pk it was opened on.
     */
    private static Object openedPk(FormView view) {
        BillShowParameter p = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("adm_supplierchg", p.getFormId());
        return p.getPkId();
    }

    @Test
    public void billShowsItsStatusTabAndChangeOpensTheChangeForm() {
        Object supplier = supplier("C");
        FormView view = TestHost.openBill("adm_supplier", supplier, new AdmSupplierEdit());
        // Audit status C selects the tab named ctab.
        assertEquals("ctab", ((Tab) view.getControl("status_tabap")).getActiveTab());
        assertTrue(view.invokeOperation("change").isSuccess());
        assertEquals(supplier, openedPk(view));
    }

    @Test
    public void billRefusesChangeWhileRejectedOrInApproval() {
        // Audit status D (registration rejected) blocks change with its own message, and the
        // operation returns null.
        FormView rejected = TestHost.openBill("adm_supplier", supplier("D"), new AdmSupplierEdit());
        assertNull(rejected.invokeOperation("change"));
        assertEquals(List.of("注册驳回状态的供应商不能进行资料变更。"), rejected.getMessages());

        Object supplier = supplier("C");
        // A change bill in billstatus B for this supplier counts as under approval and blocks a
        // second change.
        TestHost.save("adm_supchange", "supplier", supplier, "billstatus", "B");
        FormView busy = TestHost.openBill("adm_supplier", supplier, new AdmSupplierEdit());
        assertNull(busy.invokeOperation("change"));
        assertEquals(List.of("供应商存在审批中的变更单，不能再次变更。"), busy.getMessages());
    }

    @Test
    public void listShowsOwnSuppliersAndChangesTheSelectedOne() {
        Object own = supplier("C");
        Object rejected = supplier("D");
        // Another partner's audited supplier is left out, while both of user 1's suppliers are
        // listed whatever their audit status.
        TestHost.save("adm_supplier", "auditstatus", "C", "bizpartner", TestHost.save("bd_bizpartner").getPkValue());
        ListView list = TestHost.list("adm_supplier", new AdmSupplierList());
        assertEquals(List.of(own, rejected), TestHost.pks(list));

        list.select(own);
        assertTrue(list.invokeOperation("change").isSuccess());
        assertEquals(own, openedPk(list));
    }
}
