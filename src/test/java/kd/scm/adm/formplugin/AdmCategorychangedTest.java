/*
 * Tests category change bills. Selected adm_supcategory rows that share an org and a supplier and
 * have status "1" build an adm_categorychanged bill, which is then opened. Each selection check
 * refuses with its own message. A submit is refused while a category sits in an open (status B)
 * change bill; otherwise the bill moves to B and a workflow starts. The change-bill list hides
 * some initiator/status pairs. setUp creates the org, partner, supplier, category and material,
 * and grants user 7 a permission on adm_supcategory for that org only.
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
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.scm.adm.formplugin.edit.AdmCategorychangedPlugin;
import kd.scm.adm.formplugin.list.AdmCategorychangedList;
import kd.scm.adm.formplugin.list.AdmCategorychgList;

/** Category change bills made from supplier categories, their submit and list. */
public class AdmCategorychangedTest {
    /**
     * These ids are created again in each setUp after the host reset, so no case sees another
     * case's records.
     */
    private Object org;
    private Object partner;
    private Object supplier;
    private Object category;
    private Object material;

    @Before
    public void setUp() {
        Host.reset();
        // The user id 7 matches the grant given below.
        RequestContext.get().setUserId("7");
        org = TestHost.save("bos_org").getPkValue();
        partner = TestHost.save("bd_bizpartner").getPkValue();
        supplier = TestHost.save("bd_supplier", "bizpartner", partner).getPkValue();
        category = TestHost.save("bd_materialgroup", "name", "Steel").getPkValue();
        material = TestHost.save("bd_material").getPkValue();
        // The permission is granted only for org; a row of any other org alone reaches the
        // permission message in the selection checks.
        PermissionServiceHelper.grant(7L, "adm_supcategory", "1HUMU3HUC1BT", (Long) org);
    }

    private Object supCategory(Object orgId, Object supplierId, String status, Object cat) {
        // Every supplier category carries the shared material and issourcelist true; only org,
        // supplier, status and category vary.
        return TestHost.save("adm_supcategory", "org", orgId, "supplier", supplierId, "auditstatus", status,
                "category", cat, "material", material, "issourcelist", true).getPkValue();
    }

    private Object change(String auditstatus, Object mat) {
        // Builds an adm_categorychg with one entry row holding the shared category and the given
        // material, which may be null.
        DynamicObject bill = TestHost.save("adm_categorychg", "org", org, "supplier", supplier, "auditstatus", auditstatus);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("category", category);
        row.set("material", mat);
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill.getPkValue();
    }

    @Test
    public void selectedCategoriesMakeAChangeBillAndOpenIt() {
        Object first = supCategory(org, supplier, "1", category);
        Object second = supCategory(org, supplier, "1", TestHost.save("bd_materialgroup").getPkValue());
        ListView list = TestHost.list("adm_supcategory", new AdmCategorychangedList());
        list.select(first, second);
        // Both rows share org, supplier and status "1", so the click succeeds.
        assertTrue(list.itemClick("barcategorychg"));

        // This loads the first adm_categorychanged found, which is the one just built.
        DynamicObject bill = BusinessDataServiceHelper.load("adm_categorychanged", "id", null)[0];
        // The bill takes org and supplier from the rows, the bizpartner from the supplier set up
        // with partner, and auditstatus "A".
        assertEquals(List.of(org, supplier, partner, "A"), List.of(bill.get("org_id"), bill.get("supplier_id"),
                bill.get("bizpartner_id"), bill.get("auditstatus")));
        // One entry per selected row, in the order of selection.
        assertEquals(List.of(first, second), bill.getDynamicObjectCollection("entryentity").stream()
                .map(x -> x.get("supcategory_id")).toList());
        BillShowParameter shown = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("adm_categorychanged " + bill.getPkValue(), shown.getFormId() + " " + shown.getPkId());
    }

    @Test
    public void failedSaveOpensNoBill() {
        ListView list = TestHost.list("adm_supcategory", new AdmCategorychangedList());
        // Unlike setUp's supplier, this one has no bizpartner; the click returns false, no form is
        // shown and one failure message is left.
        list.select(supCategory(org, TestHost.save("bd_supplier").getPkValue(), "1", category));
        assertFalse(list.itemClick("barcategorychg"));
        assertTrue(list.getShownForms().isEmpty());
        assertEquals(List.of("品类变更单保存失败。"), list.getMessages());
    }

    @Test
    public void eachSelectionCheckRefusesWithItsMessage() {
        Object ok = supCategory(org, supplier, "1", category);
        Object otherOrg = TestHost.save("bos_org").getPkValue();
        // There are five selections, each matched by one message in order: an empty selection, two
        // orgs, two suppliers, a row of status "0", and a lone row of the org without the grant.
        Object[][] selections = {{}, {ok, supCategory(otherOrg, supplier, "1", category)},
                {ok, supCategory(org, TestHost.save("bd_supplier").getPkValue(), "1", category)},
                {supCategory(org, supplier, "0", category)}, {supCategory(otherOrg, supplier, "1", category)}};
        ListView list = TestHost.list("adm_supcategory", new AdmCategorychangedList());
        for (Object[] selection : selections) {
            list.select(selection);
            assertFalse(list.itemClick("barcategorychg"));
        }
        assertEquals(List.of("请选择要执行的数据。", "不能勾选采购组织不一致的数据，请调整。", "不能勾选供应商不一致的数据，请调整。",
                "只能勾选状态为有效的数据，请调整。", "您没有“变更申请”操作的功能权限。"), list.getMessages());
    }

    @Test
    public void submitRefusesCategoryInOpenChangeElseStartsProcess() {
        // The open B bill holds Steel with the material, so a submit of an A bill with the same
        // category and material is refused, and the message names Steel.
        change("B", material);
        FormView taken = TestHost.openBill("adm_categorychanged", change("A", material), new AdmCategorychangedPlugin());
        assertNull(taken.itemClick("bar_submit", "submit"));
        assertEquals(List.of("已存在未处理（提交审批）品类[ Steel ]，请等待采购方处理（审批通过/审批驳回）或者撤销该单据后再申请变更。"),
                taken.getMessages());

        // This bill has Steel but no material, and its submit is not refused by the open B bill.
        Object free = change("A", null);
        FormView view = TestHost.openBill("adm_categorychanged", free, new AdmCategorychangedPlugin());
        assertTrue(view.itemClick("bar_submit", "submit").isSuccess());
        assertEquals("B", BusinessDataServiceHelper.loadSingle(free, "adm_categorychg").getString("auditstatus"));
        // The submit set auditstatus to B and started a process for the bill's id.
        assertTrue(WorkflowServiceHelper.inProcess(free.toString()));
    }

    @Test
    public void submitTakesRowsWithoutCategory() {
        // The open B bill's row has a material but no category, and the submitted bill also gains
        // an empty row; the submit still succeeds.
        DynamicObject open = TestHost.save("adm_categorychg", "org", org, "supplier", supplier, "auditstatus", "B");
        open.getDynamicObjectCollection("entryentity").addNew().set("material", material);
        SaveServiceHelper.save(new DynamicObject[] {open});
        FormView view = TestHost.openBill("adm_categorychanged", change("A", material), new AdmCategorychangedPlugin());
        view.getModel().getEntryEntity("entryentity").addNew();
        assertTrue(view.itemClick("bar_submit", "submit").isSuccess());
    }

    @Test
    public void changeListFilter() {
        // Each code is the initiator digit followed by the auditstatus letter.
        String[] bills = {"1A", "0B", "0C", "0D"};
        for (String bill : bills) {
            TestHost.save("adm_categorychg", "initiator", bill.substring(0, 1), "auditstatus", bill.substring(1));
        }
        ListView list = TestHost.list("adm_categorychg", new AdmCategorychgList());
        // The list keeps the save order and leaves out only "0B".
        assertEquals(List.of("1A", "0C", "0D"), list.getRows().stream()
                .map(x -> x.getString("initiator") + x.getString("auditstatus")).toList());
    }
}
