/*
 * Tests the tab filters and push of the mobile recruit, score and registration lists. Each tab
 * code keeps only rows whose status field has that list's code for it. For recruit, noreceipt
 * keeps B, nostorage keeps C and all keeps every row. For score, noreceipt keeps E and nostorage
 * keeps G. For registration, noreceipt matches neither C nor D, and nostorage keeps C. values()
 * sorts the field values, so the row order does not matter to the asserts.
 */
package kd.scm.adm.formplugin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.ListView;
import kd.bos.mvc.Host;
import kd.scm.adm.formplugin.TestHost;

/** The mobile recruit, score and supplier lists: tabs filter rows, empty shows flexinfo, push opens. */
public class AdmMobileListsTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Saves one record per value, so the values "C", "C" give two rows. A null activeTab opens
     * with every row, as the recruit test shows.
     */
    private static ListView list(String entity, String field, AbstractListPlugin plugin, String activeTab,
            String... values) {
        for (String v : values) {
            TestHost.save(entity, field, v);
        }
        ListShowParameter p = new ListShowParameter();
        p.setFormId(entity + "_moblist");
        p.setBillFormId(entity);
        p.setCustomParam("activeTab", activeTab);
        return ListView.open(p, plugin);
    }

    private static List<String> values(ListView view, String field) {
        return view.getRows().stream().map(r -> r.getString(field)).sorted().collect(Collectors.toList());
    }

    @Test
    public void recruitTabsFilterBizstatusAndPushOpensMobileRegistration() {
        ListView view = list("adm_recruit", "bizstatus", new AdmMobileRecruitList(), null, "A", "B", "C", "C");
        assertEquals(List.of("A", "B", "C", "C"), values(view, "bizstatus"));
        assertTrue(view.isVisible("billlistap"));
        assertFalse(view.isVisible("flexinfo"));
        view.tabSelect("tabap", "noreceipt");
        assertEquals(List.of("B"), values(view, "bizstatus"));
        view.tabSelect("tabap", "nostorage");
        assertEquals(List.of("C", "C"), values(view, "bizstatus"));
        view.tabSelect("tabap", "all");
        assertEquals(4, view.getRows().size());

        // Push opens the mobile registration form floating, with bill type adm_supplierreg, and
        // its child view's model stores to adm_supplierreg.
        view.click("tblpush");
        MobileBillShowParameter push = (MobileBillShowParameter) view.getShownForms().get(0);
        assertEquals("adm_supplierreg_mob", push.getFormId());
        assertEquals("adm_supplierreg", push.getBillTypeId());
        assertEquals(ShowType.Floating, push.getOpenStyle().getShowType());
        assertEquals("adm_supplierreg", view.getChildView("adm_supplierreg_mob").getModel().getDataEntityType().getStoreId());
    }

    @Test
    public void scoreAndSupplierTabsFilterTheirStatusAndEmptyShowsInfo() {
        // Opened on noreceipt, score keeps only E; on nostorage it keeps only G; the A row shows
        // on neither tab.
        ListView score = list("adm_score", "bizstatus", new AdmMobileScoreList(), "noreceipt", "E", "G", "A");
        assertEquals(List.of("E"), values(score, "bizstatus"));
        score.tabSelect("tabap", "nostorage");
        assertEquals(List.of("G"), values(score, "bizstatus"));

        // Neither saved code matches noreceipt, so the list starts empty with billlistap hidden
        // and flexinfo shown. nostorage keeps C and shows the list again.
        ListView reg = list("adm_supplierreg", "auditstatus", new AdmMobileSupplierlist(), "noreceipt", "C", "D");
        assertTrue(reg.getRows().isEmpty());
        assertFalse(reg.isVisible("billlistap"));
        assertTrue(reg.isVisible("flexinfo"));
        reg.tabSelect("tabap", "nostorage");
        assertEquals(List.of("C"), values(reg, "auditstatus"));
        assertTrue(reg.isVisible("billlistap"));
        // a tab the code does not know keeps the last filter
        reg.tabSelect("tabap", "other");
        assertEquals(List.of("C"), values(reg, "auditstatus"));
    }
}
