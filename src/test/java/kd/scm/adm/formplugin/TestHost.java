package kd.scm.adm.formplugin;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** What the tests do as the host: save records and open forms with their plug-ins. */
public final class TestHost {
    private TestHost() {
    }

    /** Saves a new record of the entity with the given field/value pairs. */
    public static DynamicObject save(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /** Opens a form with new data. */
    public static FormView open(String formId, AbstractFormPlugin... plugins) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        return FormView.open(param, plugins);
    }

    /** Opens a bill form on the stored record with this pk. */
    public static FormView openBill(String formId, Object pk, AbstractFormPlugin... plugins) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        return FormView.open(param, plugins);
    }

    /** User 1 of a new business partner; answers the partner's id. */
    public static long partner() {
        RequestContext.get().setUserId("1");
        Object bp = TestHost.save("bd_bizpartner", "name", "P").getPkValue();
        TestHost.save("pur_supuser", "user", 1L, "bizpartner", bp);
        return (Long) bp;
    }

    /** A supplier of the partner of user 1; answers its id. */
    public static long supplier() {
        return (Long) id("bd_supplier", "name", "S", "bizpartner", partner());
    }

    public static ListView list(String entity, AbstractFormPlugin plugin) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(entity);
        return ListView.open(p, plugin);
    }

    public static List<Object> pks(ListView list) {
        return list.getRows().stream().map(DynamicObject::getPkValue).toList();
    }

    public static boolean locked(String entity, Object pk) {
        return !DataMutex.create().getLockInfo(String.valueOf(pk), "myconfirm", entity).isEmpty();
    }

    /**
     * User 1 takes the feedback lock on an audited bill to do; user 2's list feedback then opens no form, shows
     * the lock's message and leaves the lock held.
     */
    public static void assertListConfirmRefusedWhileLocked(String entity, AbstractFormPlugin bill, AbstractFormPlugin listPlugin) {
        long bp = partner();
        save("pur_supuser", "user", 2L, "bizpartner", bp);
        Object todo = id(entity, "supplier", id("bd_supplier", "bizpartner", bp), "billstatus", "C", "confirmstatus", "A");
        openBill(entity, todo, bill).itemClick("bar_confirm", "myconfirm");
        RequestContext.get().setUserId("2");
        ListView list = list(entity, listPlugin);
        list.select(todo);
        list.itemClick("tblconfirm", "myconfirm");
        assertTrue(list.getShownForms().isEmpty());
        assertEquals(List.of("Data " + todo + " of " + entity + " is locked by user 1."), list.getMessages());
        assertTrue(locked(entity, todo));
    }

    /** Stores one uploaded attachment (a.pdf) in the record's panel. */
    public static void attach(String entity, Object pk, String panel) {
        AttachmentServiceHelper.saveTempAttachments(entity, pk, "pur", Map.of(panel,
                List.of(Map.of("uid", "u1", "name", "a.pdf", "url", "tempfile/download.do?configKey=u1"))));
    }

    public static Object id(String entity, Object... pairs) {
        return TestHost.save(entity, pairs).getPkValue();
    }
}
