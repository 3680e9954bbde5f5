/*
 * Tests the to-do card. The card counts draft registrations and unanswered sample notices for the
 * current user (7), and clicking a count opens the record. When another user holds the
 * registration's modify lock, the card asks before taking it over. A submitted registration or an
 * absence of notices gives a message instead of opening a form.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.NUMBER;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.card;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.host;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.supplier;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.MessageBoxResult;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;

/** The to-do card counts drafts and sample notices and opens them. */
public class AdmTodolistPluginTest {

    @Before
    public void setUp() {
        Host.reset();
        // User 7 is the viewer; heldLockAsksToTakeOver briefly switches to user 8 to take the
        // lock.
        RequestContext.get().setUserId("7");
    }

    private static FormView todo() {
        return card(host(NUMBER), "adm_todolist", new AdmTodolistPlugin());
    }

    private static void assertOpened(FormView card, String formId, Object pk) {
        // Checks the most recently shown form, because one card may open several forms in one
        // test.
        BaseShowParameter p = (BaseShowParameter) card.getShownForms().get(card.getShownForms().size() - 1);
        assertEquals(formId, p.getFormId());
        assertEquals(pk.toString(), p.getPkId().toString());
    }

    /**
     * billdate is the given day of a fixed month, so a notice with a lower day is the older one.
     */
    private static Object notice(Object reg, String billstatus, String cfmstatus, int day) {
        return TestHost.save("adm_samplenotify", "supplier", reg, "billstatus", billstatus, "cfmstatus", cfmstatus,
                "billdate", new GregorianCalendar(2024, 0, day).getTime()).getPkValue();
    }

    @Test
    public void countsDraftAndUnansweredNoticesAndOpensThem() {
        Object reg = supplier("status", "A").getPkValue();
        // Of these four notices, only the two with billstatus C and cfmstatus A count; the others
        // fail on confirm status or bill status.
        notice(reg, "C", "A", 5);
        Object first = notice(reg, "C", "A", 1);
        notice(reg, "C", "B", 1);
        notice(reg, "B", "A", 1);
        FormView card = todo();

        // One registration in status A counts as a draft.
        assertEquals("1", text(card, "registernum"));
        assertEquals("2", text(card, "notifynum"));
        card.click("notifynum");
        // Of the two counted notices, the click opens the one with the earlier bill date (day 1
        // rather than day 5).
        assertOpened(card, "adm_samplenotify", first);
        assertTrue(card.click("registernum"));
        assertOpened(card, "adm_supplierreg", reg);
    }

    @Test
    public void heldLockAsksToTakeOver() {
        Object reg = supplier("status", "A").getPkValue();
        RequestContext.get().setUserId("8");
        // User 8 takes the modify lock on the registration, so that user 7's click meets a lock
        // held by someone else.
        DataMutex.create().require("adm_supplierreg", reg.toString(), "modify", null);
        RequestContext.get().setUserId("7");
        FormView card = todo();

        // The click opens nothing and asks for confirmation first.
        assertFalse(card.click("supplierreg"));
        assertTrue(card.getShownForms().isEmpty());
        assertTrue(card.getConfirmMessage().startsWith("您可能存在未保存的资料"));
        // Answering Yes releases user 8's lock and then opens the registration.
        card.answerConfirm(MessageBoxResult.Yes);
        assertTrue(DataMutex.create().getLockInfo(reg.toString(), "modify", "adm_supplierreg").isEmpty());
        assertOpened(card, "adm_supplierreg", reg);
    }

    @Test
    public void submittedRegistrationOnlyGivesNoticeAndNoNoticeSaysSo() {
        // A registration in status B is not counted and cannot be opened; the click shows the
        // submitted message instead.
        supplier("status", "B");
        FormView card = todo();

        assertNull(text(card, "registernum"));
        assertFalse(card.click("registernum"));
        // With no notices, the click shows the second message and opens no form.
        card.click("samplenotify");
        assertTrue(card.getShownForms().isEmpty());
        assertEquals("注册资料已填写并提交给采购方审批。", card.getMessages().get(0));
        assertEquals("暂时没有未处理的送样通知。", card.getMessages().get(1));
    }
}
