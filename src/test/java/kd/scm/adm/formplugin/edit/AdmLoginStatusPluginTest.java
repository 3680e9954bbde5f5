/*
 * Drives the registration status page through AdmLoginStatusPlugin on registrations built with
 * given audit status, opinion and audit history rows. One table-driven test maps each state to its
 * label text, wizard step and status, and to the single time field that gets filled. Other tests
 * cover the detail and modify links: modify meets an existing modify lock and must be confirmed,
 * which releases the lock before the registration opens. They also cover the "showall" link for a
 * long opinion and the refusal and close when a link passes the text "null" as id.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Label;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.TestHost;

/** The registration status page, opened on a registration as the login opens it. */
public class AdmLoginStatusPluginTest {
    /**
     * The two audit row times; the later one, T2, is the time the page should pick for returned
     * and rejected states.
     */
    private static final String T1 = "2026-01-02 10:00:00";
    private static final String T2 = "2026-01-03 11:00:00";

    @Before
    public void setUp() {
        Host.reset();
    }

    /** A registration in that state with audit rows given as status, time, status, time ... */
    private static Object reg(String auditstatus, String opinion, String... exams) {
        // The exam varargs are read in pairs, so an odd count makes the last exams[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        DynamicObject reg = TestHost.save("adm_supplierreg", "name", "Demo Ltd", "auditstatus", auditstatus,
                "auditopinion", opinion);
        for (int i = 0; i < exams.length; i += 2) {
            DynamicObject row = reg.getDynamicObjectCollection("entry_exam").addNew();
            row.set("examstatus", exams[i]);
            row.set("examtime", exams[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {reg});
        return reg.getPkValue();
    }

    private static FormView open(Object pk) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("adm_registerstatus");
        p.setPkId(pk);
        return FormView.open(p, new AdmLoginStatusPlugin());
    }

    @Test
    public void eachStateShowsItsLabelStepAndTimes() {
        // Columns are registration pk, expected label, wizard step, wizard status, name of the
        // time field to read, and its expected value. For example, status "D" with rows B at T1
        // and D at T2 gives step 2, status "error", and "rejecttime" set to T2. Status "A" with an
        // E row is treated as returned, filling "returntime", while "A" with no rows stays at step
        // 0 with no submit time.
        Object[][] cases = {
            {reg("A", ""), "资料未提交", 0, "process", "submittime", null},
            {reg("A", "", "B", T1, "E", T2), "审批不通过，退回修改。", 2, "error", "returntime", T2},
            {reg("B", "", "B", T1), "资料审批中", 1, "process", "submittime", T1},
            {reg("C", "", "B", T1, "C", T2), "审批通过", 2, "finish", "submittime", T1},
            {reg("D", "", "B", T1, "D", T2), "审批不通过，驳回终止。", 2, "error", "rejecttime", T2}};
        for (Object[] c : cases) {
            FormView view = open(c[0]);
            assertEquals(c[1], ((Label) view.getControl("auditstatusnextlabel")).getText());
            Map<String, Object> step = ((Wizard) view.getControl("status_wizardap")).getWizardCurrentStep();
            assertEquals(c[2], step.get("currentStep"));
            assertEquals(c[3], step.get("currentStatus"));
            // Reads the field named in column 4, so each case checks a different time field.
            assertEquals(c[5], view.getModel().getDataEntity().getString((String) c[4]));
        }
    }

    @Test
    public void detailOpensRegistrationOrAsksToTakeOverItsLock() {
        Object pk = reg("A", "");
        FormView view = open(pk);
        view.click("detaillabel");
        // The detail link is expected to be the first and only form shown at this point.
        BaseShowParameter shown = (BaseShowParameter) view.getShownForms().get(0);
        assertEquals("adm_supplierreg", shown.getFormId());
        assertEquals(pk.toString(), shown.getPkId().toString());
        // The registration is opened with "registerstatusform" set to "1", marking that it came
        // from the status page.
        assertEquals("1", shown.getCustomParams().get("registerstatusform"));

        // Takes the "modify" lock on the registration first, so the modify link meets an existing
        // lock.
        MutexHelper.require("adm_supplierreg", pk, "modify", true, new StringBuilder());
        view.click("modifylabel");
        // Still one shown form: with the lock held, modify only asks for confirmation and opens
        // nothing yet.
        assertEquals(1, view.getShownForms().size());
        assertTrue(view.getConfirmMessage().contains("踢除"));
        view.answerConfirm(MessageBoxResult.Yes);
        // Answering Yes must release the held lock, leaving no lock info for that registration and
        // operation.
        assertTrue(DataMutex.create().getLockInfo(pk.toString(), "modify", "adm_supplierreg").isEmpty());
        assertEquals("adm_supplierreg", view.getShownForms().get(1).getFormId());
    }

    @Test
    public void showallOpensTheLongOpinion() {
        // This opinion has 31 characters and shows "showall", while the 9-character "Too short"
        // below hides it; the cutoff lies between those lengths.
        String opinion = "Missing licence and bank letter";
        FormView view = open(reg("D", opinion, "B", T1, "D", T2));
        assertTrue(view.isVisible("showall"));
        view.click("showall");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("adm_showauditopinion", shown.getFormId());
        // The full opinion text is passed whole to the opinion form as a custom parameter.
        assertEquals(opinion, shown.getCustomParams().get("auditopinion"));
        assertFalse(open(reg("D", "Too short", "B", T1, "D", T2)).isVisible("showall"));
    }

    @Test
    public void blankIdFromLinkIsRefusedAndCloses() {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("adm_registerstatus");
        // The id arrives as the literal text "null", as a link carries it, and a number is also
        // supplied; neither leads to a registration.
        p.getCustomParams().put("id", "null");
        p.getCustomParams().put("number", "13800003333");
        FormView view = FormView.open(p, new AdmLoginStatusPlugin());
        assertEquals("id为空的单据不存在。", view.getConfirmMessage());
        view.answerConfirm(MessageBoxResult.Yes);
        // Confirming the refusal message must close the status page.
        assertTrue(view.isClosed());
    }
}
