/*
 * Tests the complaint, help, recruit and aptitude plug-ins. Each test saves records through
 * TestHost, opens a form or list with the plug-in under test, and checks a field, a control or the
 * primary keys the list shows, in the order the list returns them. The tests check list filters in
 * pairs: records that should pass and records that each break one condition. Together they pin
 * down which supplier, status and partner conditions each list plug-in applies.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.TestHost.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Html;
import kd.bos.form.control.RichTextEditor;
import kd.bos.mvc.*;
import kd.scm.adm.formplugin.edit.*;
import kd.scm.adm.formplugin.list.*;
import kd.scm.common.util.SrmCommonUtil;

/** Complaint, help, recruit and aptitude forms and lists. */
public class AdmServiceBillsTest {
    @Before
    public void setUp() {
        // Runs before every test so that each test starts from the host's reset state rather than
        // from records and the user id left by an earlier test.
        Host.reset();
    }

    @Test
    public void complaintTakesUsersSupplierAndListsPartnersOnly() {
        // TestHost.supplier makes user 1 the current user, links user 1 to a new partner and saves
        // a bd_supplier of that partner.
        long sup = supplier();
        // A new complaint form fills its supplier from the current user's partner, so it gets the
        // supplier just saved.
        assertEquals(sup, TestHost.open("srm_complaintmanage", new AdmComplaintEdit()).getModel().getDataEntity().getLong("supplier.id"));
        Object mine = id("srm_complaintmanage", "supplier", sup);
        // This complaint's supplier has no business partner, so it belongs to no user and must be
        // left out of user 1's list.
        id("srm_complaintmanage", "supplier", id("bd_supplier", "name", "T"));
        assertEquals(List.of(mine), pks(list("srm_complaintmanage", new AdmComplaintList())));
        // User 2 has no pur_supuser row, so it has no partner and its complaint list is empty.
        RequestContext.get().setUserId("2");
        assertEquals(List.of(), pks(list("srm_complaintmanage", new AdmComplaintList())));
    }

    @Test
    public void helpShowsContentAndListsAuditedEnabledOnly() {
        // Only this help record is audited (C) and enabled (1); each of the next two records
        // breaks exactly one of those conditions.
        Object help = id("srm_srmhelp", "billstatus", "C", "status", "1", "content", "<p>How to</p>");
        id("srm_srmhelp", "billstatus", "C", "status", "0");
        id("srm_srmhelp", "billstatus", "B", "status", "1");
        FormView view = TestHost.openBill("srm_srmhelp", help, new AdmHelpQueryEdit());
        assertEquals("<p>How to</p>", view.<RichTextEditor>getControl("richtexteditorap").getText());
        assertEquals(List.of(help), pks(list("srm_srmhelp", new AdmHelpQueryList())));
    }

    @Test
    public void recruitShowsStatusTabAndContentAndListsAuditedPublishedOnly() {
        Object recruiting = id("adm_recruit", "billstatus", "C", "bizstatus", "B", "content", "<b>Wanted</b>");
        Object ended = id("adm_recruit", "billstatus", "C", "bizstatus", "D");
        // A record in biz status A and an unaudited one (billstatus B) are left out, while
        // published (B) and ended (D) records are listed in save order.
        id("adm_recruit", "billstatus", "C", "bizstatus", "A");
        id("adm_recruit", "billstatus", "B", "bizstatus", "B");
        FormView view = TestHost.openBill("adm_recruit", recruiting, new AdmRecruitEdit());
        // Biz status B selects the tab named btab.
        assertEquals("btab", view.<Tab>getControl("status_tabap").getActiveTab());
        assertEquals("<b>Wanted</b>", view.<Html>getControl("htmlap").getContent());
        assertEquals(List.of(recruiting, ended), pks(list("adm_recruit", new AdmRecruitList())));
    }

    @Test
    public void aptitudeShowsAccessNodeOnlyInNewAccessFlow() {
        // The finally block clears the property even if the assertion fails, so that later tests
        // do not run with the new access flow on.
        try {
            System.setProperty(SrmCommonUtil.NEW_ACCESS_FLOW_PROPERTY, "true");
            assertTrue(TestHost.open("adm_aptitude", new AdmAptitudeEdit()).isVisible("pl_accessnode"));
        } finally {
            System.clearProperty(SrmCommonUtil.NEW_ACCESS_FLOW_PROPERTY);
        }
        // With the property cleared, the same form hides the access node panel.
        assertFalse(TestHost.open("adm_aptitude", new AdmAptitudeEdit()).isVisible("pl_accessnode"));
    }
}
