/*
 * Drives the supplier registration form through its plug-in against the test host, with each test
 * starting from Host.reset(). The tests cover opening by an AES-encrypted, URL-encoded id,
 * refusing unknown ids and expired mail links, and removing spaces from name and credit code with
 * duplicate tips. They also cover the filters on the org and invoice type pickers and the submit
 * and withdraw cycle. reg() gives status and auditstatus the same code, so a test picks a draft
 * ("A") or a submitted ("B") bill.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.scm.adm.formplugin.TestHost;
import kd.scm.common.util.AESUtil;

/** The supplier registration bill. */
public class AdmSupplierRegEditTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    private static Object reg(String name, String code, String status) {
        return TestHost.save("adm_supplierreg", "name", name, "societycreditcode", code, "status", status,
                "auditstatus", status).getPkValue();
    }

    /** The value as a link carries it: AES-encrypted, then URL-encoded. */
    private static String link(Object value) throws Exception {
        return URLEncoder.encode(AESUtil.encryptToString(value.toString(), AESUtil.getDefaultKey()), StandardCharsets.UTF_8);
    }

    /**
     * Reads params as alternating key/value pairs: open("id", x, "number", y) puts id→x and
     * number→y; an odd count throws ArrayIndexOutOfBoundsException at params[i + 1].
     */
    private static FormView open(Object... params) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("adm_supplierreg");
        for (int i = 0; i < params.length; i += 2) {
            p.getCustomParams().put((String) params[i], params[i + 1]);
        }
        return FormView.open(p, new AdmSupplierRegEdit());
    }

    @Test
    public void encryptedLinkIdLoadsRegistrationWithTabAndButtonsOfItsStatus() throws Exception {
        Object draft = reg("DemoLtd", "C1", "A");
        FormView view = open("id", link(draft));
        assertEquals(draft, view.getModel().getDataEntity().getPkValue());
        // A draft (A) opens on tab atab with submit shown and unsubmit hidden; the submitted bill
        // (B) below opens on btab with the buttons the other way round.
        assertEquals("atab", ((Tab) view.getControl("status_tabap")).getActiveTab());
        assertTrue(view.isVisible("bar_submit"));
        assertFalse(view.isVisible("bar_unsubmit"));

        view = open("id", link(reg("SentLtd", "C2", "B")));
        assertEquals("btab", ((Tab) view.getControl("status_tabap")).getActiveTab());
        assertFalse(view.isVisible("bar_submit"));
        assertTrue(view.isVisible("bar_unsubmit"));
    }

    @Test
    public void unknownIdOrExpiredMailLinkIsRefused() throws Exception {
        // Saves an issuer record with the email that the link's number carries, so the refusal
        // comes from mailvalidity, a time already past.
        TestHost.save("srm_issuerfi", "email", "li@demo.com");
        Object pk = reg("DemoLtd", "C1", "A");
        FormView view = open("id", link(pk), "number", link("li@demo.com"), "mailvalidity", link("2020-01-01 00:00:00"));
        assertTrue(view.isClosed());
        assertTrue(view.getMessages().get(0).startsWith("邮件链接已失效"));

        // An id with no saved registration closes the form with exactly one message, that the user
        // does not exist or was deleted.
        view = open("id", link(987654321L));
        assertTrue(view.isClosed());
        assertEquals(List.of("当前用户不存在或已被删除。"), view.getMessages());
    }

    @Test
    public void nameAndCreditCodeLoseSpacesAndDuplicateGivesTip() {
        reg("TakenLtd", "TAKEN1", "A");
        FormView view = TestHost.openBill("adm_supplierreg", reg("DemoLtd", "C1", "A"), new AdmSupplierRegEdit());

        // Each setValue runs the plug-in's change handling, which removes every space. " New  Ltd
        // " becomes "NewLtd" and "TAKEN 1" becomes "TAKEN1", which matches the record saved above
        // and adds one duplicate tip naming it.
        view.getModel().setValue("name", " New  Ltd ");
        view.getModel().setValue("societycreditcode", "TAKEN 1");
        assertEquals("NewLtd", view.getModel().getValue("name"));
        assertEquals("TAKEN1", view.getModel().getValue("societycreditcode"));
        assertEquals(1, view.getMessages().size());
        assertTrue(view.getMessages().get(0).endsWith("TAKEN1已注册，不允许重复注册。"));
        // A duplicate name adds a second tip, so the check covers name as well as credit code.
        view.getModel().setValue("name", "TakenLtd");
        assertEquals(2, view.getMessages().size());
        assertTrue(view.getMessages().get(1).endsWith("TakenLtd已注册，不允许重复注册。"));
    }

    @Test
    public void orgAndInvoiceTypePickersGetTheirFilters() {
        // User 5 has no audit permission yet, so the org picker is cancelled with a message that
        // there is no selectable audit org.
        RequestContext.get().setUserId("5");
        FormView view = TestHost.openBill("adm_supplierreg", reg("DemoLtd", "C1", "A"), new AdmSupplierRegEdit());
        assertTrue(view.f7Select("org", 0).isCancel());
        assertTrue(view.getMessages().get(0).contains("没有可选的审核组织"));

        DynamicObject mine = TestHost.save("bos_org", "name", "Buyer");
        DynamicObject other = TestHost.save("bos_org", "name", "Other");
        // Once audit on this form is granted for one org, the picker opens with a list filter that
        // matches only that org.
        PermissionServiceHelper.grant(5L, "adm_supplierreg", "audit", (Long) mine.getPkValue());
        BeforeF7SelectEvent evt = view.f7Select("org", 0);
        assertFalse(evt.isCancel());
        QFilter filter = ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getFilter();
        assertTrue(filter.matches(mine));
        assertFalse(filter.matches(other));

        // Invoice types are filtered by application field: T1 is linked to PUR through its entry
        // row and matches, while T2 has no link and does not.
        DynamicObject pur = TestHost.save("bd_applicationfield", "number", "PUR");
        DynamicObject type = TestHost.save("bd_invoicetype", "number", "T1");
        type.getDynamicObjectCollection("bd_applicationfield").addNew().set("fbasedataid", pur.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {type});
        DynamicObject sales = TestHost.save("bd_invoicetype", "number", "T2");
        evt = view.f7Select("invoicetypeid", 0);
        filter = ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getFilter();
        assertTrue(filter.matches(type));
        assertFalse(filter.matches(sales));
    }

    @Test
    public void submitOpensStatusPageAndWithdrawReturnsDraft() {
        Object pk = reg("DemoLtd", "C1", "A");
        FormView view = TestHost.openBill("adm_supplierreg", pk, new AdmSupplierRegEdit());
        // Withdrawing a draft is refused, since only a bill whose approval status is submitted can
        // be withdrawn.
        view.invokeOperation("withdraw");
        assertEquals("审批状态为提交审批才能撤回。", view.getMessages().get(0));

        // Submit opens the status page for this record, stores auditstatus B, sets status B in the
        // model, hides submit and disables the attachment panel.
        view.itemClick("bar_submit", "submit");
        BaseShowParameter status = (BaseShowParameter) view.getShownForms().get(0);
        assertEquals("adm_registerstatus", status.getFormId());
        assertEquals(pk, status.getPkId());
        assertEquals("B", BusinessDataServiceHelper.loadSingle(pk, "adm_supplierreg").getString("auditstatus"));
        assertEquals("B", view.getModel().getValue("status"));
        assertFalse(view.isVisible("bar_submit") || view.isEnabled("attachmentpanel1"));

        // Starts a workflow process for the bill, so the withdraw must also end it. Afterwards
        // both statuses are back to A and the last message reports success.
        WorkflowServiceHelper.tryTriggerProcess(pk.toString(), "submit", "adm_supplierreg", null);
        view.invokeOperation("withdraw");
        DynamicObject back = BusinessDataServiceHelper.loadSingle(pk, "adm_supplierreg");
        assertEquals("A", back.getString("auditstatus"));
        assertEquals("A", back.getString("status"));
        assertFalse(WorkflowServiceHelper.inProcess(pk.toString()));
        assertEquals("撤回成功", view.getMessages().get(view.getMessages().size() - 1));
    }
}
