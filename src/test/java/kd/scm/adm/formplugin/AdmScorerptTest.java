/*
 * Checks the score report bill and list. report saves index types, classes, indexes and a bill
 * with five scored rows, then opens the bill; sums and types read the class and type summary
 * entries built on load as sorted number=raw:adjusted text. The feedback tests invoke myconfirm,
 * which locks the report while the adm_scorecfm form is open. They also check that a report with
 * bizstatus F or one already answered is refused, and that a lock held by another user refuses
 * feedback.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.TestHost.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.*;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.edit.*;
import kd.scm.adm.formplugin.list.AdmScorerptList;

/** Score report summaries and feedback, on the bill and on its list. */
public class AdmScorerptTest {
    /**
     * Message shown when feedback is refused because of a report's status; the bill and list tests
     * compare it as is.
     */
    static final String REFUSED = "只有 初审通过 且 未反馈 的评估报告才能进行反馈。";

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Rows: C1 5, -8; C2 -4 (type 2); C3 -6; C4 10 veto 2 (type 1). Lowest rule on for C1 and type 1. */
    private static FormView report(String... vetos) {
        // types[0] has number 1 and lowestscore 2; types[1] has number 2 and lowestscore 1.
        Object[] types = {id("srm_indexclass", "number", "1", "lowestscore", "2"), id("srm_indexclass", "number", "2", "lowestscore", "1")};
        Object[] idx = new Object[4];
        // Classes C1 and C2 go under type 2, C3 and C4 under type 1; only C1 has lowestscore 2.
        for (int c = 0; c < 4; c++) {
            idx[c] = id("srm_index", "indextype", types[c < 2 ? 1 : 0], "indexclass",
                    id("srm_indexclass", "number", "C" + (c + 1), "lowestscore", c == 0 ? "2" : "1"));
        }
        DynamicObject bill = TestHost.save("adm_score", "bizstatus", "E", "cfmstatus", "A");
        // Each pair is a class index and a final score.
        int[][] rows = {{0, 5}, {0, -8}, {1, -4}, {2, -6}, {3, 10}};
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("index", idx[rows[i][0]]);
            row.set("finalscore", rows[i][1]);
            // Row 4 always has veto 2; the vetos fill the first rows in order and the rest stay
            // empty.
            row.set("veto", i == 4 ? "2" : i < vetos.length ? vetos[i] : "");
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return TestHost.openBill("adm_score", bill.getPkValue(), new AdmScorerptEdit());
    }

    /** "number=raw:adjusted" per summary row, by number. */
    private static String sums(FormView view, String entry, String key, String raw, String sum) {
        // The TreeMap sorts by number so the text is stable, and toBigInteger drops any fraction.
        Map<String, String> out = new TreeMap<>();
        for (DynamicObject r : view.getModel().getDataEntity(true).getDynamicObjectCollection(entry)) {
            out.put(r.getString(key + ".number"), r.getBigDecimal(raw).toBigInteger() + ":" + r.getBigDecimal(sum).toBigInteger());
        }
        return out.toString();
    }

    private static String types(FormView view) {
        return sums(view, "indextypeentry", "indextype_detail", "indextype_finalscore", "indextype_sumscore");
    }

    @Test
    public void loadBuildsClassAndTypeSummariesWithVetoAndLowestScoreRules() {
        FormView view = report();
        // C1's raw score is 5 + -8 = -3 and its adjusted score 0; C4's veto 2 leaves raw 10 but
        // adjusted 0.
        assertEquals("{C1=-3:0, C2=-4:-4, C3=-6:-6, C4=10:0}",
                sums(view, "indexclassentry", "indexclass_detail", "indexclass_finalscore", "indexclass_sumscore"));
        // class rows sorted by type number
        assertEquals("1", view.getModel().getEntryRowEntity("indexclassentry", 0).getString("idxtype_detail.number"));
        assertEquals("2", view.getModel().getEntryRowEntity("indexclassentry", 3).getString("idxtype_detail.number"));
        // Type 1 raw is C3's -6 plus C4's 10 = 4, adjusted 0. Type 2 raw is -3 + -4 = -7, and its
        // adjusted -4 is C1's 0 plus C2's -4.
        assertEquals("{1=4:0, 2=-7:-4}", types(view));
        assertEquals("etab", view.<Tab>getControl("status_tabap").getActiveTab());
        // veto 1 zeroes its own type; veto 4 on a type 1 row zeroes every type
        assertEquals("{1=4:0, 2=-7:0}", types(report("", "", "1")));
        assertEquals("{1=4:0, 2=-7:0}", types(report("", "", "", "4")));
    }

    @Test
    public void feedbackLocksOpensConfirmFormAndCloseUnlocksAndRefreshes() {
        FormView view = report();
        Object pk = view.getModel().getDataEntity().getPkValue();
        view.invokeOperation("myconfirm");
        FormView cfm = view.getChildView("adm_scorecfm");
        // The report stays locked while the feedback form is open.
        assertTrue(locked("adm_score", pk));
        cfm.getModel().setValue("cfmstatus", "B");
        cfm.invokeOperation("save");
        cfm.close();
        assertFalse(locked("adm_score", pk));
        // Closing the saved feedback form unlocks the report, and the bill shows the new
        // cfmstatus.
        assertEquals("B", view.getModel().getValue("cfmstatus"));

        view.invokeOperation("myconfirm");
        // With cfmstatus now B, a second feedback is refused and no form opens.
        assertEquals(List.of(REFUSED), view.getMessages());
        assertEquals(1, view.getShownForms().size());
    }

    @Test
    public void feedbackRefusedWhileAnotherUserHoldsTheLock() {
        RequestContext.get().setUserId("1");
        FormView first = report();
        Object pk = first.getModel().getDataEntity().getPkValue();
        first.invokeOperation("myconfirm");
        // A second user opens the same report while user 1 holds the lock.
        RequestContext.get().setUserId("2");
        FormView second = TestHost.openBill("adm_score", pk, new AdmScorerptEdit());
        second.invokeOperation("myconfirm");
        assertTrue(second.getShownForms().isEmpty());
        assertEquals(List.of("Data " + pk + " of adm_score is locked by user 1."), second.getMessages());
        // The refusal leaves user 1's lock in place.
        assertTrue(locked("adm_score", pk));
    }

    @Test
    public void listShowsAuditedReportsOfUsersPartnerAndGivesFeedback() {
        long bp = partner();
        // Listed: audited (billstatus C) reports of the user's partner. The billstatus B report
        // and the other partner's report are left out.
        Object open = id("adm_score", "bizpartner", bp, "billstatus", "C", "bizstatus", "E", "cfmstatus", "A");
        Object approved = id("adm_score", "bizpartner", bp, "billstatus", "C", "bizstatus", "F", "cfmstatus", "A");
        id("adm_score", "bizpartner", bp, "billstatus", "B", "bizstatus", "E");
        id("adm_score", "bizpartner", id("bd_bizpartner", "name", "Q"), "billstatus", "C", "bizstatus", "E");
        ListView list = list("adm_score", new AdmScorerptList());
        assertEquals(List.of(open, approved), pks(list));

        // The bizstatus F report is listed but refused for feedback.
        list.select(approved);
        list.invokeOperation("myconfirm");
        assertEquals(List.of(REFUSED), list.getMessages());
        list.select(open);
        list.invokeOperation("myconfirm");
        assertTrue(locked("adm_score", open));
        // Closing the feedback form opened from the list releases the lock.
        list.getChildView("adm_scorecfm").close();
        assertFalse(locked("adm_score", open));
    }
}
