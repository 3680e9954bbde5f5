/*
 * Tests the supplier change bill and its list. setUp links user 1 to a new partner and saves an
 * audited srm_supplier of that partner on top of a bd_supplier master. The bill helper saves draft
 * change bills with a chosen origin and confirm status. The tests check which bills the list
 * shows, what the change and quickchange operations open and pass on, and how the bill shows
 * attachment panels and fills the partner.
 */
package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.edit.AdmSupChangeEdit;
import kd.scm.adm.formplugin.list.AdmSupChangeList;

/** The change bill list and the change bill. */
public class AdmSupChangeTest {
    /**
     * The partner of user 1, which becomes the current user in setUp.
     */
    private Object partner;
    /**
     * Kept as an object so that changeNeedsAnAuditedSupplier can change its status and save it
     * again.
     */
    private DynamicObject supplier;

    @Before
    public void setUp() {
        Host.reset();
        partner = TestHost.partner();
        Object master = TestHost.save("bd_supplier", "bizpartner", partner).getPkValue();
        // Status C marks the supplier as audited, which the change operation needs.
        supplier = TestHost.save("srm_supplier", "status", "C", "supplier", master, "bizpartner", partner);
    }

    /**
     * Saves a draft change bill (billstatus A) with bill number "CHG-" + origin + cfmstatus; for
     * example origin "1" with cfmstatus "A" gives CHG-1A, which the quickchange test expects.
     */
    private Object bill(String origin, String cfmstatus) {
        return TestHost.save("adm_supchange", "billno", "CHG-" + origin + cfmstatus, "origin", origin, "cfmstatus",
                cfmstatus, "billstatus", "A", "supplier", supplier.getPkValue(), "bizpartner", partner).getPkValue();
    }

    @Test
    public void listFiltersAndChangesOpenTheChangeForm() {
        Object own = bill("1", "A");
        // Origin 2 with confirm status A is left out, while origin 1 (own) and origin 2 with
        // confirm status B are kept.
        bill("2", "A");
        Object confirmed = bill("2", "B");
        // Same origin, but another partner's bill, so user 1 must not see it.
        TestHost.save("adm_supchange", "origin", "1", "bizpartner", TestHost.save("bd_bizpartner").getPkValue());
        ListView list = TestHost.list("adm_supchange", new AdmSupChangeList());
        assertEquals(List.of(own, confirmed), TestHost.pks(list));

        // Change with no row selected opens a form on user 1's audited supplier, which becomes the
        // first shown form.
        assertTrue(list.invokeOperation("change").isSuccess());
        assertEquals(supplier.getPkValue(), ((BillShowParameter) list.getShownForms().get(0)).getPkId());

        // Quickchange opens adm_supplierchg on the supplier and passes the selected change bill's
        // id and number as custom parameters.
        list.select(own);
        list.invokeOperation("quickchange");
        BillShowParameter quick = (BillShowParameter) list.getShownForms().get(1);
        assertEquals("adm_supplierchg " + supplier.getPkValue(), quick.getFormId() + " " + quick.getPkId());
        assertEquals(own, quick.getCustomParam("supchange_id"));
        assertEquals("CHG-1A", quick.getCustomParam("supchange_billno"));
    }

    @Test
    public void changeNeedsAnAuditedSupplier() {
        // Status A is not audited, so change returns null and reports that the user has no
        // supplier.
        supplier.set("status", "A");
        SaveServiceHelper.save(new DynamicObject[] {supplier});
        ListView list = TestHost.list("adm_supchange", new AdmSupChangeList());
        assertNull(list.invokeOperation("change"));
        assertEquals(List.of("当前用户没有对应的供应商，不能进行变更。"), list.getMessages());
    }

    @Test
    public void billHidesEmptyAttachmentPanelsAndSupplierSetsPartner() {
        // The config ties the new panel attachmentpanel2 and the old panel oldattachmentpanel2 to
        // the container advconap2.
        TestHost.save("adm_supchgattachcfg", "newfield", "attachmentpanel2", "oldfield", "oldattachmentpanel2",
                "advconap", "advconap2", "enable", true);
        FormView empty = TestHost.openBill("adm_supchange", bill("1", "A"), new AdmSupChangeEdit());
        // A bill with no changed-picture rows and no attachments hides both containers.
        assertFalse(empty.isVisible("advconap2") || empty.isVisible("advconap3"));

        DynamicObject full = BusinessDataServiceHelper.loadSingle(bill("1", "B"), "adm_supchange");
        // One picchangedentry row, and then one attachment in the old panel stored under
        // srm_supchange, make both containers visible.
        full.getDynamicObjectCollection("picchangedentry").addNew();
        SaveServiceHelper.save(new DynamicObject[] {full});
        TestHost.attach("srm_supchange", full.getPkValue(), "oldattachmentpanel2");
        FormView shown = TestHost.openBill("adm_supchange", full.getPkValue(), new AdmSupChangeEdit());
        assertTrue(shown.isVisible("advconap2") && shown.isVisible("advconap3"));

        FormView created = TestHost.open("adm_supchange", new AdmSupChangeEdit());
        // Setting the supplier copies that supplier's partner into bizpartner_id.
        created.getModel().setValue("supplier", supplier.getPkValue());
        assertEquals(partner, created.getModel().getDataEntity().get("bizpartner_id"));
    }
}
