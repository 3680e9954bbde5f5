/*
 * Tests feedback on adm_examine bills from the edit form and from the list, using TestHost's id,
 * supplier, list, pks and locked helpers. myconfirm refuses with a message unless billstatus is C
 * and confirmstatus is A. Otherwise it locks the bill and opens adm_examinecfm. Closing that form
 * frees the lock, and sendmsg runs only when the form returned data. The opinion list's srcbillno
 * link opens its source bill.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.TestHost.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.*;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.edit.*;
import kd.scm.adm.formplugin.list.*;

/** Examination feedback on the bill and its list; the opinion list's source-bill link. */
public class AdmExamineTest {
    /**
     * The same message is shown by the bill and by the list.
     */
    private static final String ANSWERED = "该单据已反馈，不能再次反馈。";

    @Before
    public void setUp() {
        Host.reset();
    }

    /** The confirm form returns data (or not) and closes; answers whether sendmsg ran on pk. */
    private static boolean answer(FormView opener, Object pk, Object data) {
        // The bill stays locked while the confirm form is open and is freed once the form closes.
        assertTrue(locked("adm_examine", pk));
        FormView cfm = opener.getChildView("adm_examinecfm");
        cfm.returnDataToParent(data);
        cfm.close();
        assertFalse(locked("adm_examine", pk));
        // remove returns true only if sendmsg was recorded for this pk, and it clears the entry so
        // the next answer starts fresh.
        return OperationServiceHelper.getExecuted().remove("sendmsg adm_examine " + pk);
    }

    @Test
    public void billConfirmChecksStatusesAndSendsMessageWhenFormReturnsData() {
        // Each row gives billstatus, confirmstatus and the expected message: C/B is already
        // answered, and B/A is not audited.
        String[][] refused = {{"C", "B", ANSWERED}, {"B", "A", "该单据状态不为已审核，不能反馈。"}};
        for (String[] r : refused) {
            FormView bill = TestHost.openBill("adm_examine", id("adm_examine", "billstatus", r[0], "confirmstatus", r[1]),
                    new AdmExamineEdit());
            assertNull(bill.itemClick("bar_confirm", "myconfirm"));
            assertEquals(List.of(r[2]), bill.getMessages());
        }
        Object pk = id("adm_examine", "billstatus", "C", "confirmstatus", "A");
        FormView bill = TestHost.openBill("adm_examine", pk, new AdmExamineEdit());
        bill.itemClick("bar_confirm", "myconfirm");
        // Returning null sends no message, and the same bill can be confirmed again; returning
        // "ok" then sends it.
        assertFalse(answer(bill, pk, null));
        bill.itemClick("bar_confirm", "myconfirm");
        assertTrue(answer(bill, pk, "ok"));
    }

    @Test
    public void listShowsUsersAuditedBillsAndSendsMessageAfterFeedback() {
        long sup = supplier();
        Object todo = id("adm_examine", "supplier", sup, "billstatus", "C", "confirmstatus", "A");
        Object answered = id("adm_examine", "supplier", sup, "billstatus", "D", "confirmstatus", "B");
        id("adm_examine", "supplier", sup, "billstatus", "A", "confirmstatus", "A");
        id("adm_examine", "supplier", id("bd_supplier", "name", "T"), "billstatus", "C", "confirmstatus", "A");
        ListView list = list("adm_examine", new AdmExamineList());
        // Of the four bills, only C/A and D/B of the supplier() supplier are listed. The status A
        // bill and the other supplier's bill are left out.
        assertEquals(List.of(todo, answered), pks(list));

        list.select(answered);
        assertNull(list.itemClick("tblconfirm", "myconfirm"));
        assertEquals(List.of(ANSWERED), list.getMessages());
        list.select(todo);
        list.itemClick("tblconfirm", "myconfirm");
        assertTrue(answer(list, todo, "ok"));
    }

    @Test
    public void listConfirmRefusedWhileAnotherUserHoldsTheLock() {
        // The shared check in TestHost runs the lock case for both plug-ins.
        assertListConfirmRefusedWhileLocked("adm_examine", new AdmExamineEdit(), new AdmExamineList());
    }

    @Test
    public void opinionLinkOpensItsSourceBill() {
        Object exam = id("adm_examine", "billstatus", "C");
        DynamicObject opinion = TestHost.save("adm_examopinion", "srctype", "adm_examine", "srcbillid", exam.toString());
        // The opinion's entryid is set to its own pk after saving, as the list keys its rows.
        opinion.set("entryid", opinion.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {opinion});
        ListView list = list("adm_examopinion", new AdmExamOpinionList());
        list.hyperLinkClick("srcbillno", 0);
        BillShowParameter shown = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("adm_examine", shown.getFormId());
        // srcbillid is saved as a string, and the shown pk equals the examine bill's id.
        assertEquals(exam, shown.getPkId());
    }
}
