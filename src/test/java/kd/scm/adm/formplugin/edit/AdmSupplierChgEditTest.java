/*
 * Exercises the supplier change form AdmSupplierChgEdit and its "change" operation, which turns
 * edits of a supplier into an "adm_supchange" bill. The bill holds one entry row per changed field
 * and copies attachments: the current ones go to the new panel and the supplier's stored ones to
 * the configured old panel. After that the bill is shown and the form closes. Setup sets user "7",
 * saves one enabled attachment panel mapping and a supplier with an org and a business partner.
 * open stores file "s1" on the supplier's panel. Other tests cover the no-change path, lost
 * uploads, the contact change dialog, quick change from the list, attachment removal and the group
 * picker filter.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.BeforeAttachmentRemoveEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.TestHost;
import kd.scm.adm.formplugin.list.AdmSupChangeList;

/** The supplier change form and its "change" operation. */
public class AdmSupplierChgEditTest {
    /**
     * The panel on the change form whose files are copied to the bill as the new set.
     */
    private static final String PANEL = "attachmentpanel2";
    /**
     * The panel that receives the supplier's stored files, paired with PANEL by the config saved
     * in setUp.
     */
    private static final String OLD_PANEL = "oldattachmentpanel2";
    /**
     * Temporary upload URL; an upload with it survives "change" only if this key was first put in
     * the temp file cache.
     */
    private static final String TEMP = "tempfile/download.do?configKey=t1";
    private DynamicObject supplier;

    @Before
    public void setUp() {
        Host.reset();
        // User "7" is the current user; the list test links this id to the supplier's partner.
        RequestContext.get().setUserId("7");
        // One enabled config row pairs PANEL with OLD_PANEL; without it the bill would have no
        // old-panel copy to check.
        TestHost.save("adm_supchgattachcfg", "newfield", PANEL, "oldfield", OLD_PANEL, "enable", true);
        supplier = TestHost.save("srm_supplier", "name", "Old Ltd", "linkman", "Li", "phone", "13800000001",
                "org", TestHost.save("bos_org").getPkValue(), "bizpartner", TestHost.save("bd_bizpartner").getPkValue());
    }

    static Map<String, Object> att(String uid, String url) {
        // Copied into a HashMap because Map.of returns an immutable map.
        return new HashMap<>(Map.of("uid", uid, "name", uid + ".pdf", "url", url));
    }

    private FormView open() {
        // Each call adds "s1" to the supplier's stored files, so a test that saves "s2" before
        // open ends up with both.
        AttachmentServiceHelper.saveTempAttachments("srm_supplier", supplier.getPkValue(), "adm",
                Map.of(PANEL, List.of(att("s1", "tempfile/download.do?configKey=s1"))));
        return TestHost.openBill("adm_supplierchg", supplier.getPkValue(), new AdmSupplierChgEdit());
    }

    private static List<String> uids(Object billId, String panel) {
        // Sorted, so the assertions do not depend on the order attachments are stored in.
        return AttachmentServiceHelper.getAttachments("srm_supchange", billId, panel).stream()
                .map(x -> (String) x.get("uid")).sorted().toList();
    }

    private static DynamicObject[] changeBills() {
        // Loads every change bill with no filter, so counts include bills saved directly by a
        // test.
        return BusinessDataServiceHelper.load("adm_supchange", "id", null);
    }

    private static Object shownBill(FormView view) {
        // The bill must be the last form shown; a different last form fails the assertion.
        FormShowParameter p = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("adm_supchange", p.getFormId());
        return ((BillShowParameter) p).getPkId();
    }

    @Test
    public void changeMakesDraftWithChangesAndAttachments() {
        FormView view = open();
        view.getModel().setValue("name", "New Ltd");
        // Registering TEMP in the temp cache is what lets "t1" be saved.
        // lostTemporaryUploadCancelsTheChange uploads the same file without this step.
        CacheFactory.getCommonCacheFactory().getTempFileCache().put(TEMP);
        view.upload(PANEL, att("t1", TEMP));
        assertTrue(view.invokeOperation("change").isSuccess());

        DynamicObject bill = changeBills()[0];
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // One row records the name change as field key, old value and new value: "name", "Old
        // Ltd", "New Ltd".
        assertEquals("name Old Ltd New Ltd", row.getString("fieldkey") + " " + row.getString("oldvalue") + " "
                + row.getString("newvalue"));
        // The new panel holds the stored "s1" plus the uploaded "t1", while the old panel gets
        // only the stored "s1".
        assertEquals(List.of("s1", "t1"), uids(bill.getPkValue(), PANEL));
        assertEquals(List.of("s1"), uids(bill.getPkValue(), OLD_PANEL));
        assertEquals(bill.getPkValue(), shownBill(view));
        // After a successful change the bill is shown and this form closes.
        assertTrue(view.isClosed());
    }

    @Test
    public void removedStoredFileLeavesTheKeptOnesInTheNewPanel() {
        AttachmentServiceHelper.saveTempAttachments("srm_supplier", supplier.getPkValue(), "adm",
                Map.of(PANEL, List.of(att("s2", "tempfile/download.do?configKey=s2"))));
        FormView view = open();
        // Removing a stored file is cancelled, yet the panel's shown data no longer lists it, so
        // only "s1" is shown.
        assertTrue(view.removeAttachment(PANEL, att("s2", "/files/s2")).isCancel());
        assertEquals(List.of("s1"), view.<AttachmentPanel>getControl(PANEL).getShownData().stream().map(x -> x.get("uid")).toList());
        assertTrue(view.invokeOperation("change").isSuccess());

        Object bill = changeBills()[0].getPkValue();
        assertEquals(List.of("s1"), uids(bill, PANEL));
        // The removed "s2" is still recorded on the old panel, and only the kept "s1" goes to the
        // new panel.
        assertEquals(List.of("s1", "s2"), uids(bill, OLD_PANEL));
        assertEquals(bill, shownBill(view));
    }

    @Test
    public void ownChangeIsListedAndItsQuickChangeReplacesTheDraft() {
        // Links user "7" to the supplier's partner, so the change list shows this user's own
        // draft.
        TestHost.save("pur_supuser", "user", 7L, "bizpartner", supplier.get("bizpartner_id"));
        FormView view = open();
        view.getModel().setValue("name", "New Ltd");
        view.invokeOperation("change");
        DynamicObject draft = changeBills()[0];
        ListView list = TestHost.list("adm_supchange", new AdmSupChangeList());
        assertEquals(List.of(draft.getPkValue()), TestHost.pks(list));

        list.select(draft.getPkValue());
        list.invokeOperation("quickchange");
        // Quick change opens the change form again as a child, prefilled with the draft's new
        // value.
        FormView quick = list.getChildView("adm_supplierchg");
        assertEquals("New Ltd", quick.getModel().getValue("name").toString());
        quick.getModel().setValue("name", "Newer Ltd");
        quick.invokeOperation("change");
        DynamicObject[] bills = changeBills();
        assertEquals(1, bills.length);
        // Still one bill, but with a different pk: the quick change replaced the draft instead of
        // adding a second bill.
        assertNotEquals(draft.getPkValue(), bills[0].getPkValue());
        assertEquals("Newer Ltd", bills[0].getDynamicObjectCollection("entryentity").get(0).getString("newvalue"));
    }

    @Test
    public void changedContactsAndLicenceFilesAreRecorded() {
        FormView view = open();
        view.getModel().getEntryEntity("entry_linkman").addNew().set("contactperson", "Wang");
        view.getModel().setValue("licenseatt", new Object[] {TestHost.id("bd_attachment", "uid", "l1")});
        assertTrue(view.invokeOperation("change").isSuccess());
        // Sorted field keys: an added contact row records "entry_linkman" and the new licence file
        // records "licenseatt".
        List<String> keys = changeBills()[0].getDynamicObjectCollection("entryentity").stream()
                .map(x -> x.getString("fieldkey")).sorted().toList();
        assertEquals(List.of("entry_linkman", "licenseatt"), keys);
    }

    @Test
    public void nothingChangedDeletesOnlyTheDraftAndTells() {
        // An earlier change bill in status "C" dated one day back (86400000 ms); it must survive
        // the no-change path.
        TestHost.save("adm_supchange", "supplier", supplier.getPkValue(), "billstatus", "C", "billdate",
                new Date(System.currentTimeMillis() - 86400000L));
        FormView view = open();
        assertTrue(view.invokeOperation("change").isSuccess());
        // Only the draft made by this change was deleted, leaving just the earlier "C" bill.
        assertEquals(1, changeBills().length);
        assertEquals("C", changeBills()[0].getString("billstatus"));
        assertEquals(List.of("没有修改项，无法生成变更单。"), view.getMessages());
        // With nothing changed, the form stays open and only the message is shown.
        assertFalse(view.isClosed());
    }

    @Test
    public void nothingChangedKeepsAnotherBillDatedLater() {
        // A later-dated bill in status "C" is also kept, so the no-change path does not rely on
        // bill dates to decide what to delete.
        Object later = TestHost.id("adm_supchange", "supplier", supplier.getPkValue(), "billstatus", "C", "billdate",
                new Date(System.currentTimeMillis() + 86400000L));
        assertTrue(open().invokeOperation("change").isSuccess());
        assertEquals(List.of(later), Arrays.stream(changeBills()).map(DynamicObject::getPkValue).toList());
    }

    @Test
    public void lostTemporaryUploadCancelsTheChange() {
        FormView view = open();
        view.upload(PANEL, att("t1", TEMP));
        // TEMP was never put in the temp cache, so "t1" cannot be saved: the operation is
        // cancelled and returns null.
        assertNull(view.invokeOperation("change"));
        assertEquals(List.of("附件 t1.pdf 保存失败，请重新上传。"), view.getMessages());
        // No bill is left behind by the cancelled change.
        assertEquals(0, changeBills().length);
    }

    @Test
    public void changedContactAsksFirstAndKeepsTheAnswer() {
        DynamicObject admin = TestHost.save("bos_user", "name", "Admin", "phone", "13911112222");
        // An admin user of the supplier's partner, whose name the dialog's admin message must
        // contain.
        TestHost.save("pur_supuser", "user", admin.getPkValue(), "bizpartner", supplier.get("bizpartner_id"),
                "isadmin", true);
        FormView view = open();
        view.getModel().setValue("phone", "13900000002");
        // A changed phone stops "change" at the "pbd_chguserinfotips" dialog before the bill is
        // shown.
        view.invokeOperation("change");
        FormView tips = view.getChildView("pbd_chguserinfotips");
        Map<String, Object> params = tips.getFormShowParameter().getCustomParams();
        // The dialog gets the old phone as "tphone" and the new one as "phone".
        assertEquals("13800000001 13900000002", params.get("tphone") + " " + params.get("phone"));
        assertTrue(params.get("adminmsg").toString().contains("【Admin】"));

        tips.click("btnok");
        DynamicObject bill = changeBills()[0];
        // Confirming saves the answer on the bill as JSON in "paramchguser", then shows the bill
        // and closes the form.
        assertEquals("13900000002", JSON.parseObject(bill.getString("paramchguser")).get("phone"));
        assertEquals(bill.getPkValue(), shownBill(view));
        assertTrue(view.isClosed());
    }

    @Test
    public void changedLinkmanOfSupplierWithoutPhoneAsksFirst() {
        // With the supplier's phone cleared, a change of linkman alone must still open the dialog.
        supplier.set("phone", null);
        SaveServiceHelper.save(new DynamicObject[] {supplier});
        TestHost.save("pur_supuser", "user", TestHost.id("bos_user", "name", "Admin"), "bizpartner",
                supplier.get("bizpartner_id"), "isadmin", true);
        FormView view = open();
        view.getModel().setValue("linkman", "Zhao");
        view.invokeOperation("change");
        assertEquals("Zhao", view.getChildView("pbd_chguserinfotips").getFormShowParameter().getCustomParams().get("linkman"));
    }

    @Test
    public void cancelledContactDialogOpensNoBill() {
        FormView view = open();
        view.getModel().setValue("linkman", "Zhao");
        // No admin user is saved in this test, and the dialog still opens for a linkman change.
        view.invokeOperation("change");
        FormView tips = view.getChildView("pbd_chguserinfotips");
        tips.click("btncancel");
        assertTrue(tips.isClosed());
        // The draft bill already exists when the dialog opens; cancelling leaves it with an empty
        // "paramchguser".
        assertEquals("", changeBills()[0].getString("paramchguser"));
        assertTrue(view.getShownForms().stream().noneMatch(p -> "adm_supchange".equals(p.getFormId())));
        // After cancel no change bill is shown and the form stays open.
        assertFalse(view.isClosed());
    }

    @Test
    public void removingStoredFieldAttachmentIsRefused() {
        DynamicObject stored = TestHost.save("bd_attachment", "uid", "a1", "url", "/files/a1");
        DynamicObject temp = TestHost.save("bd_attachment", "uid", "a2", "url", TEMP);
        // One stored file (a normal URL) and one temporary upload (the TEMP URL) on the licence
        // field.
        supplier.set("licenseatt", new Object[] {stored.getPkValue(), temp.getPkValue()});
        SaveServiceHelper.save(new DynamicObject[] {supplier});
        FormView view = open();
        BeforeAttachmentRemoveEvent evt = view.beforeAttachmentRemove("licenseatt", Map.of("uid", "a1"));
        assertTrue(evt.isCancel());
        // Removing the stored file is cancelled with a message, yet it is taken out of the field's
        // value, leaving only "a2".
        assertEquals("该附件已临时删除，若要永久删除，请生成变更单并且变更生效。", evt.getMsg());
        DynamicObjectCollection left = (DynamicObjectCollection) view.getModel().getValue("licenseatt");
        assertEquals(1, left.size());
        assertEquals("a2", left.get(0).getDynamicObject("fbasedataid").getString("uid"));
        // The temporary file "a2" may be removed without a cancel.
        assertFalse(view.beforeAttachmentRemove("licenseatt", Map.of("uid", "a2")).isCancel());
    }

    @Test
    public void groupPickerIsLimitedToTheSupplierOrg() {
        BeforeF7SelectEvent evt = open().f7Select("group", 0);
        // The group picker's first list filter is read as its serialized text.
        String filter = ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters()
                .get(0).toSerializedString();
        // The filter must name "createorg" and the supplier's org id, limiting groups to that org.
        assertTrue(filter, filter.contains("\"createorg\"") && filter.contains(supplier.getString("org_id")));
    }
}
