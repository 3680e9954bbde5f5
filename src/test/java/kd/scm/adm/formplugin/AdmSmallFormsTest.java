/*
 * Tests small forms. The audit template's expected-date check applies to both its confirm and
 * reject buttons. The opinion box copies a custom parameter into its field. The sample bill shows
 * attachments stored under srm_sampleexam.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.TestHost.attach;
import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.*;
import kd.scm.adm.formplugin.edit.*;

/** Audit template date check, opinion box, sample attachments (the print form opens as the score, improve and examine confirm forms). */
public class AdmSmallFormsTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void auditTemplateRefusesConfirmAndRejectPastExpectedDate() {
        FormView view = TestHost.open("adm_audittpl", new AdmAudittplEdit());
        // The date is one day (86,400,000 ms) before now, so both buttons must refuse it.
        view.getModel().setValue("expectdate", new Date(System.currentTimeMillis() - 86400000L));
        assertFalse(view.itemClick("bar_confirm"));
        assertFalse(view.itemClick("bar_reject"));
        // The two refused clicks leave one message each, and the first message is the date rule.
        assertEquals(2, view.getMessages().size());
        assertEquals("预计完成时间不允许早于当前时间。", view.getMessages().get(0));
        // The same date moved one day past now lets confirm through.
        view.getModel().setValue("expectdate", new Date(System.currentTimeMillis() + 86400000L));
        assertTrue(view.itemClick("bar_confirm"));
    }

    @Test
    public void auditTemplateWithoutExpectedDateDoesNotCrash() {
        FormView view = TestHost.open("adm_audittpl", new AdmAudittplEdit());
        // An empty expected date skips the check: reject succeeds and no message is shown.
        assertTrue(view.itemClick("bar_reject"));
        assertTrue(view.getMessages().isEmpty());
    }

    @Test
    public void opinionBoxShowsGivenOpinion() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("adm_showauditopinion");
        // The plug-in copies the auditopinion custom parameter into the model field of the same
        // name.
        p.setCustomParam("auditopinion", "Licence expired");
        assertEquals("Licence expired", FormView.open(p, new AdmShowAuditOpinionplugin()).getModel().getValue("auditopinion"));
    }

    @Test
    public void sampleAttachmentsShown() {
        Object pk = TestHost.save("adm_sample").getPkValue();
        // The attachment is stored under entity srm_sampleexam with the adm_sample record's pk.
        attach("srm_sampleexam", pk, "attachmentpanel");
        // The bill is opened with no extra plug-in, yet attachmentpanel still lists the attachment
        // saved in the line above.
        FormView view = TestHost.openBill("adm_sample", pk);
        assertEquals("a.pdf", view.<AttachmentPanel>getControl("attachmentpanel").getShownData().get(0).get("name"));
    }
}
