/*
 * Checks that opening the supplier change form with a change bill's id as the custom parameter
 * supchange_id shows the supplier with the bill's entry values applied. The entry row maps field
 * "name" to "New Ltd", so name changes while phone keeps the supplier's own "13800000001". The
 * model also reports no unsaved change, so applying the bill's values does not mark the form
 * dirty.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.TestHost;

/** The supplier change form reopened by a quick change of a change bill. */
public class AdmSupplierFastChgEditTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void quickChangeShowsTheBillsNewValuesUnchanged() {
        DynamicObject supplier = TestHost.save("srm_supplier", "name", "Old Ltd", "phone", "13800000001");
        DynamicObject bill = TestHost.save("adm_supchange", "supplier", supplier.getPkValue(), "billstatus", "A");
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("fieldkey", "name");
        row.set("newvalue", "New Ltd");
        // The entry row is added only after the bill's first save, so the bill is saved again to
        // store that row before the form is opened.
        SaveServiceHelper.save(new DynamicObject[] {bill});
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("adm_supplierchg");
        p.setPkId(supplier.getPkValue());
        p.setCustomParam("supchange_id", bill.getPkValue());
        FormView view = FormView.open(p, new AdmSupplierFastChgEdit());
        assertEquals("New Ltd 13800000001", view.getModel().getValue("name") + " " + view.getModel().getValue("phone"));
        assertFalse(view.getFormDataModel().isDataChanged());
    }
}
