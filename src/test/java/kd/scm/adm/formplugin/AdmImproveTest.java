/*
 * Tests feedback and finish on adm_improve bills, from the edit form and from the list. myconfirm
 * refuses an unaudited bill or one already answered. For C/A it locks the bill while
 * adm_improvecfm is open. finish opens adm_improveresult when confirmstatus is B and opens nothing
 * for A. A second user is refused while the first holds the lock, and that lock is still held
 * after the second user closes the result form.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.TestHost.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.mvc.*;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.scm.adm.formplugin.edit.*;
import kd.scm.adm.formplugin.list.AdmImproveList;

/** Improvement feedback and finish, on the bill and on its list. */
public class AdmImproveTest {
    private static final String ANSWERED = "该单据已反馈，不能再次反馈。";

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Saves an adm_improve bill with the two statuses and opens it in the edit plug-in.
     */
    private static FormView bill(String billStatus, String confirmStatus) {
        return TestHost.openBill("adm_improve", id("adm_improve", "billstatus", billStatus, "confirmstatus", confirmStatus),
                new AdmImproveEdit());
    }

    @Test
    public void billConfirmNeedsToDoAndAuditedAndFinishOpensResultWhileImproving() {
        // B/A is unaudited; the message here says "改善反馈", unlike the examine bill's.
        FormView unaudited = bill("B", "A");
        assertNull(unaudited.itemClick("bar_confirm", "myconfirm"));
        assertEquals(List.of("该单据状态不为已审核，不能改善反馈。"), unaudited.getMessages());

        // C/B is already answered, yet finish is still allowed and opens the result form.
        FormView improving = bill("C", "B");
        assertNull(improving.itemClick("bar_confirm", "myconfirm"));
        assertEquals(List.of(ANSWERED), improving.getMessages());
        improving.itemClick("bar_finish", "finish");
        assertNotNull(improving.getChildView("adm_improveresult"));

        // For C/A, finish opens nothing, and confirm holds the lock until the confirm form closes.
        FormView todo = bill("C", "A");
        todo.itemClick("bar_finish", "finish");
        assertTrue(todo.getShownForms().isEmpty());
        todo.itemClick("bar_confirm", "myconfirm");
        Object pk = todo.getModel().getDataEntity().getPkValue();
        assertTrue(locked("adm_improve", pk));
        todo.getChildView("adm_improvecfm").close();
        assertFalse(locked("adm_improve", pk));
    }

    @Test
    public void listShowsUsersAuditedBillsAndChecksFeedback() {
        long sup = supplier();
        Object todo = id("adm_improve", "supplier", sup, "billstatus", "C", "confirmstatus", "A");
        Object improving = id("adm_improve", "supplier", sup, "billstatus", "D", "confirmstatus", "B");
        id("adm_improve", "supplier", sup, "billstatus", "B", "confirmstatus", "A");
        id("adm_improve", "supplier", id("bd_supplier", "name", "T"), "billstatus", "C", "confirmstatus", "A");
        ListView list = list("adm_improve", new AdmImproveList());
        // Only the supplier's C/A and D/B bills are listed; the B bill and the other supplier's
        // bill are left out.
        assertEquals(List.of(todo, improving), pks(list));
        List<QFilter> picker = list.filterContainerBeforeF7Select("bd_supplier").getCustomQFilters();
        // The supplier picker's filter matches exactly one bd_supplier in storage, so "T" is not
        // offered.
        assertEquals(1, DataStore.select("bd_supplier", picker.toArray(new QFilter[0])).size());

        list.select(improving);
        assertNull(list.itemClick("tblconfirm", "myconfirm"));
        assertEquals(List.of(ANSWERED), list.getMessages());
        list.itemClick("tblfinish", "finish");
        assertNotNull(list.getChildView("adm_improveresult"));

        list.select(todo);
        list.itemClick("tblconfirm", "myconfirm");
        assertTrue(locked("adm_improve", todo));
        list.getChildView("adm_improvecfm").close();
        assertFalse(locked("adm_improve", todo));
    }

    @Test
    public void billConfirmRefusedWhileAnotherUserHoldsTheLockWhoseCloseCannotFreeIt() {
        // User 1 opens the confirm form and holds the lock while it stays open.
        RequestContext.get().setUserId("1");
        FormView first = bill("C", "A");
        Object pk = first.getModel().getDataEntity().getPkValue();
        first.itemClick("bar_confirm", "myconfirm");
        FormView cfm = first.getChildView("adm_improvecfm");
        RequestContext.get().setUserId("2");
        FormView second = TestHost.openBill("adm_improve", pk, new AdmImproveEdit());
        second.itemClick("bar_confirm", "myconfirm");
        assertTrue(second.getShownForms().isEmpty());
        // The refusal names the pk and the holder, user 1, and opens no form.
        assertEquals(List.of("Data " + pk + " of adm_improve is locked by user 1."), second.getMessages());
        cfm.getModel().setValue("confirmstatus", "B");
        // Saving confirmstatus B through user 1's form lets user 2, after a refresh, open the
        // result form with finish.
        cfm.invokeOperation("save");
        second.invokeOperation("refresh");
        second.itemClick("bar_finish", "finish");
        second.getChildView("adm_improveresult").close();
        // Closing that result form as user 2 leaves user 1's lock in place.
        assertTrue(locked("adm_improve", pk));
    }

    @Test
    public void listConfirmRefusedWhileAnotherUserHoldsTheLock() {
        // The same shared lock check as the examine list, with the improve plug-ins.
        assertListConfirmRefusedWhileLocked("adm_improve", new AdmImproveEdit(), new AdmImproveList());
    }
}
