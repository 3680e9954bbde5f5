/*
 * Checks the sample notice edit plugin. Uploads and removals on the attachment panel are held
 * until the notice is confirmed or rejected. At that point the remaining files are saved as
 * attachments, cfmstatus is set and the panel is disabled. A notice already answered (status B)
 * opens with the panel disabled.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.TestHost.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.*;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.adm.formplugin.edit.AdmSampleNotifyEdit;

/** Sample notice uploads, saved as attachments on confirm or reject; panel locked once answered. */
public class AdmSampleNotifyTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    private static Map<String, Object> file(String uid) {
        // A fake uploaded file whose name is uid.pdf, the form that saved compares against.
        return Map.of("uid", uid, "name", uid + ".pdf", "url", "tempfile/download.do?configKey=" + uid, "size", 10);
    }

    private static List<Object> saved(Object pk) {
        // Names of the attachments stored for the notice key, sorted so that upload order doesn't
        // matter.
        return AttachmentServiceHelper.getAttachments("srm_samplenotify", pk, "attachmentpanel").stream()
                .map(x -> x.get("name")).sorted().toList();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void uploadsKeptRemovalsDroppedAndConfirmOrRejectSavesThem() {
        Object pk = id("adm_samplenotify", "cfmstatus", "A");
        FormView bill = TestHost.openBill("adm_samplenotify", pk, new AdmSampleNotifyEdit());
        assertTrue(bill.isEnabled("attachmentpanel"));
        bill.upload("attachmentpanel", file("u1"), file("u2"));
        bill.upload("attachmentpanel", file("u3"));
        bill.removeAttachment("attachmentpanel", file("u2"));
        // Uploads are not saved before the notice is answered.
        assertEquals(List.of(), saved(pk));
        // Confirm saves u1 and u3, drops the removed u2, sets cfmstatus B and locks the panel.
        bill.itemClick("bar_confirm", "confirm");
        assertEquals(List.of("u1.pdf", "u3.pdf"), saved(pk));
        assertEquals("B", BusinessDataServiceHelper.loadSingle(pk, "adm_samplenotify").getString("cfmstatus"));
        assertFalse(bill.isEnabled("attachmentpanel"));
        // Reopened without the plugin, the panel still lists the two saved files.
        FormView reopened = TestHost.openBill("adm_samplenotify", pk);
        assertEquals(2, reopened.<AttachmentPanel>getControl("attachmentpanel").getAttachmentData().size());

        Object other = id("adm_samplenotify", "cfmstatus", "A");
        FormView rejected = TestHost.openBill("adm_samplenotify", other, new AdmSampleNotifyEdit());
        rejected.upload("attachmentpanel", file("u4"));
        // Reject saves its upload the same way and sets cfmstatus C.
        rejected.itemClick("bar_reject", "reject");
        assertEquals(List.of("u4.pdf"), saved(other));
        assertEquals("C", BusinessDataServiceHelper.loadSingle(other, "adm_samplenotify").getString("cfmstatus"));
        assertFalse(rejected.isEnabled("attachmentpanel"));
    }

    @Test
    public void answeredNoticeLocksPanel() {
        FormView bill = TestHost.openBill("adm_samplenotify", id("adm_samplenotify", "cfmstatus", "B"),
                new AdmSampleNotifyEdit());
        assertFalse(bill.isEnabled("attachmentpanel"));
    }
}
