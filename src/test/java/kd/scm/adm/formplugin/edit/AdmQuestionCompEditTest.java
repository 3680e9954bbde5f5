/*
 * Covers the supplier questionnaire opened with AdmQuestionCompEdit on a bill built from a
 * template whose one component row points at "adm_comp_supinfo". Setup saves that template and a
 * supplier with a name, a linkman and one contact row. Tests check that the template's component
 * loads into "tplentry" and its form is shown. They check that "synsup" fills only empty component
 * fields from the supplier and that a bill with lock status "B" refuses submit. They also check
 * that the list plugin shows only bills of the current user's business partner.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.mvc.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.TestHost;
import kd.scm.adm.formplugin.list.AdmQuestionCompListPlugin;

/** The questionnaire loads its template's components, honours its lock and syncs from the supplier. */
public class AdmQuestionCompEditTest {
    /**
     * Saved with one "compentry" row, so the questionnaire's "tplentry" is expected to have
     * exactly that component at row 0.
     */
    private DynamicObject template;
    /**
     * Source of the "synsup" sync: name "Acme", linkman "Li", one contact "Wang".
     */
    private DynamicObject supplier;

    @Before
    public void setUp() {
        Host.reset();
        DynamicObject comp = TestHost.save("pds_component", "bizobject", "adm_comp_supinfo");
        template = BusinessDataServiceHelper.newDynamicObject("pds_tplconfig");
        template.getDynamicObjectCollection("compentry").addNew().set("component", comp);
        SaveServiceHelper.save(new DynamicObject[] {template});
        supplier = BusinessDataServiceHelper.newDynamicObject("srm_supplier");
        supplier.set("name", "Acme");
        supplier.set("linkman", "Li");
        supplier.getDynamicObjectCollection("entry_linkman").addNew().set("contactperson", "Wang");
        SaveServiceHelper.save(new DynamicObject[] {supplier});
    }

    private FormView open(String lockstatus, Object supplierId) {
        // The bill starts in bill status "A"; lockstatus "A" lets it be changed, while "B" locks
        // it in the submit test.
        DynamicObject bill = TestHost.save("adm_questioncomp", "template", template.getPkValue(), "supplier", supplierId,
                "lockstatus", lockstatus, "billstatus", "A");
        return TestHost.openBill("adm_questioncomp", bill.getPkValue(), new AdmQuestionCompEdit());
    }

    private static DynamicObject component(FormView view) {
        // The component record is found by "parentid" equal to the questionnaire pk as a string,
        // so it exists only after the view has opened the component form.
        return BusinessDataServiceHelper.loadSingle("adm_comp_supinfo", "id",
                new QFilter[] {new QFilter("parentid", "=", view.getModel().getDataEntity().getPkValue().toString())});
    }

    @Test
    public void loadsTemplateComponentsAndSyncsEmptyFieldsFromSupplier() {
        FormView view = open("A", supplier.getPkValue());
        assertEquals("adm_comp_supinfo", view.getModel().getEntryRowEntity("tplentry", 0).getString("component.bizobject"));
        assertEquals("adm_comp_supinfo", view.getShownForms().get(0).getFormId());
        DynamicObject comp = component(view);
        // Giving linkman a value before syncing shows that sync keeps filled fields: "Zhang"
        // survives although the supplier has "Li".
        comp.set("linkman", "Zhang");
        SaveServiceHelper.save(new DynamicObject[] {comp});

        view.invokeOperation("synsup");
        comp = component(view);
        // The name was empty, so sync copies the supplier's "Acme".
        assertEquals("Acme", comp.getString("name"));
        assertEquals("Zhang", comp.getString("linkman"));
        // The supplier's contact row is copied into the component's own "entry_linkman".
        assertEquals("Wang", comp.getDynamicObjectCollection("entry_linkman").get(0).getString("contactperson"));
    }

    @Test
    public void lockedQuestionnaireRefusesSubmit() {
        FormView view = open("B", supplier.getPkValue());
        // The null result, together with bill status still "A" below, shows the submit never ran.
        assertNull(view.invokeOperation("submit"));
        // Both messages are shown, in this order.
        assertEquals(List.of("问卷已锁定，不允许修改。", "问卷已锁定，请联系采购员。"), view.getMessages());
        assertEquals("A", BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(),
                "adm_questioncomp").getString("billstatus"));
    }

    @Test
    public void listShowsOnlyTheUsersPartnerRows() {
        DynamicObject mine = TestHost.save("bd_bizpartner", "name", "Mine");
        DynamicObject user = TestHost.save("bos_user", "number", "u1");
        // The "pur_supuser" row links the user to the "Mine" partner; the list filter works from
        // this link.
        TestHost.save("pur_supuser", "user", user.getPkValue(), "bizpartner", mine.getPkValue());
        // Makes that user the current user, so the list resolves "Mine" as the caller's partner.
        RequestContext.get().setUserId(user.getPkValue().toString());
        DynamicObject own = TestHost.save("adm_questioncomp", "bizpartner", mine.getPkValue());
        // A bill of another partner, which the list must leave out.
        TestHost.save("adm_questioncomp", "bizpartner", TestHost.save("bd_bizpartner", "name", "Other").getPkValue());

        ListShowParameter p = new ListShowParameter();
        p.setFormId("adm_questioncomp");
        ListView list = ListView.open(p, new AdmQuestionCompListPlugin());
        // Exactly one row, and it is the bill of the user's own partner.
        assertEquals(1, list.getRows().size());
        assertEquals(own.getPkValue(), list.getRows().get(0).getPkValue());
    }
}
