package kd.scm.adm.formplugin;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.*;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.adm.formplugin.edit.*;

/** F7: audit template date check, opinion box, sample attachments (the print form opens as F1-F3 confirm forms). */
public class AdmSmallFormsTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void auditTemplateRefusesConfirmAndRejectPastExpectedDate() {
        FormView view = TestHost.open("adm_audittpl", new AdmAudittplEdit());
        view.getModel().setValue("expectdate", new Date(System.currentTimeMillis() - 86400000L));
        assertFalse(view.itemClick("bar_confirm"));
        assertFalse(view.itemClick("bar_reject"));
        assertEquals(2, view.getMessages().size());
        assertEquals("预计完成时间不允许早于当前时间。", view.getMessages().get(0));
        view.getModel().setValue("expectdate", new Date(System.currentTimeMillis() + 86400000L));
        assertTrue(view.itemClick("bar_confirm"));
    }

    @Test
    public void opinionBoxShowsGivenOpinion() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("adm_showauditopinion");
        p.setCustomParam("auditopinion", "Licence expired");
        assertEquals("Licence expired", FormView.open(p, new AdmShowAuditOpinionplugin()).getModel().getValue("auditopinion"));
    }

    @Test
    public void sampleAttachmentsShown() {
        Object pk = TestHost.save("srm_sampleexam").getPkValue();
        AttachmentServiceHelper.saveTempAttachments("srm_sampleexam", pk, "pur",
                Map.of("attachmentpanel", List.of(Map.of("uid", "u1", "name", "test.pdf"))));
        FormView view = TestHost.openBill("srm_sampleexam", pk, new AdmShowSampleAttachmentsEdit());
        assertEquals("test.pdf", view.<AttachmentPanel>getControl("attachmentpanel").getAttachmentData().get(0).get("name"));
    }
}
