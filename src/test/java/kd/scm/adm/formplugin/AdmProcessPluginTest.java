/*
 * Checks the admittance process card. The test saves a registration and one or more bills of each
 * step type for it, then opens the card through the host helpers of AdmAdmittancePluginTest. It
 * reads each step's icon URL, its date labels and the fc metadata entry of its controls, and
 * clicks panels to see which bill opens.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.card;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.host;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.supplier;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Image;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;

/** The process card's steps from the registration and its bills. */
public class AdmProcessPluginTest {
    /**
     * GregorianCalendar months count from zero, so 10 is November and this is 14 Nov 2023 09:30,
     * shown as 2023-11-14 below.
     */
    private static final Date D1 = new GregorianCalendar(2023, 10, 14, 9, 30).getTime();

    @Before
    public void setUp() {
        Host.reset();
    }

    private static String image(FormView card, int step) {
        // A step's image control is named image followed by the step number, 1 to 5.
        return card.<Image>getControl("image" + step).getUrl();
    }

    private static Object colour(FormView card, String key) {
        return card.getControlMetadata().get(key).get("fc");
    }

    @Test
    public void stepsShowStateDateAndColourAndOpenTheirBill() {
        Object regId = supplier("auditstatus", "C", "createtime", D1, "auditdate", D1).getPkValue();
        // Step 2 bill with status E; its audit date label is expected in the success colour.
        TestHost.save("adm_aptitude", "supplier", regId, "auditstatus", "E", "createtime", D1);
        // the newest bill gives the step's state
        TestHost.save("adm_scene", "supplier", regId, "auditstatus", "C", "createtime", new Date(0));
        DynamicObject scene = TestHost.save("adm_scene", "supplier", regId, "auditstatus", "B", "createtime", D1);
        // The sample with status D gives step 4 the refused icon in red; the material with status
        // A leaves step 5 not started.
        TestHost.save("adm_sample", "supplier", regId, "auditstatus", "D");
        TestHost.save("adm_material", "supplier", regId, "auditstatus", "A");

        FormView card = card(host(AdmAdmittancePluginTest.NUMBER), "adm_process", new AdmProcessPlugin());

        // Step 1 is the audited registration, with the success icon and both dates.
        assertEquals("icons/pc/state/success_28_28.png", image(card, 1));
        assertEquals("申请日期：2023-11-14", text(card, "applydate1"));
        assertEquals("审批日期：2023-11-14", text(card, "auditdate1"));
        assertEquals("#18BC71", colour(card, "process1"));
        assertEquals("#18BC71", colour(card, "auditdate2"));
        assertEquals("icons/pc/state/notdelay_progressed.png", image(card, 3));
        assertEquals("#5E80EB", colour(card, "process3"));
        assertEquals("icons/pc/state/refuse_13_13.png", image(card, 4));
        assertEquals("#FD6C6A", colour(card, "applydate4"));
        assertEquals("icons/pc/state/notdelay_notstart.png", image(card, 5));

        card.click("panel3");
        BillShowParameter shown = (BillShowParameter) card.getShownForms().get(0);
        assertEquals("adm_scene", shown.getFormId());
        assertEquals(scene.getPkValue(), shown.getPkId());
        // The step that has not started opens nothing, so the count stays at one.
        card.click("panel5");
        assertEquals(1, card.getShownForms().size());
    }

    @Test
    public void userNotAuditedShowsNoRegistration() {
        // The user's status is B, not C, so even an audited registration with this phone is not
        // shown: there is no icon and no bill on click.
        TestHost.save("srm_user", "number", "13100000000", "status", "B", "enable", true, "enterprise", "Acme");
        TestHost.save("adm_supplierreg", "name", "Acme", "phone", "13100000000", "auditstatus", "C");

        FormView card = card(host("13100000000"), "adm_process", new AdmProcessPlugin());

        assertNull(image(card, 1));
        card.click("panel1");
        assertTrue(card.getShownForms().isEmpty());
    }
}
