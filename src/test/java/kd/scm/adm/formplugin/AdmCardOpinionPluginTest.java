/*
 * Tests the opinion card, opened inside a host page through the helpers in
 * AdmAdmittancePluginTest. The card's bill list shows adm_examopinion rows of the registration
 * that matches the page's number. A hyperlink click opens the row's source bill by its srctype and
 * srcbillid. The labelap click opens the full opinion list with the same rows. A blank number
 * gives no rows in either list.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.card;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.host;
import static kd.scm.adm.formplugin.AdmAdmittancePluginTest.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The opinion card, opened by its id, lists the supplier's opinions and opens their source bills. */
public class AdmCardOpinionPluginTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /** An opinion; its entryid is its own id, as the list's rows are keyed. */
    private static DynamicObject opinion(Object supplier, String srctype, String srcbillid) {
        DynamicObject row = TestHost.save("adm_examopinion", "supplier", supplier, "srctype", srctype,
                "srcbillid", srcbillid);
        // The pk exists only after the first save, so entryid is set afterwards and a second save
        // stores it.
        row.set("entryid", row.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    private static FormView opinions(String number) {
        return card(host(number), "adm_cardopinion");
    }

    @Test
    public void listsOwnOpinionsOpensSourceBillAndFullList() {
        Object reg = supplier().getPkValue();
        DynamicObject mine = opinion(reg, "adm_aptitude", "55");
        opinion(reg, "srm_categorychg", "56");
        opinion(reg, "srm_supquit", "57");
        opinion(TestHost.save("adm_supplierreg", "name", "Other").getPkValue(), "adm_scene", "58");
        FormView card = opinions(AdmAdmittancePluginTest.NUMBER);

        BillList list = card.getControl("billlistap");
        // Of the four opinions, one row is listed. The other registration's opinion is left out,
        // and of this registration's three, only the adm_aptitude one is listed.
        assertEquals(1, list.getRows().size());
        assertEquals(mine.getPkValue(), list.getRows().get(0).getPkValue());
        list.hyperLinkClick("billno", 0);
        BillShowParameter bill = (BillShowParameter) card.getShownForms().get(0);
        assertEquals("adm_aptitude", bill.getFormId());
        // srcbillid is stored as the string "55" but opens as the long pk 55.
        assertEquals(55L, bill.getPkId());

        card.click("labelap");
        // The full list opened by labelap shows the same single row as the card.
        ListView all = (ListView) card.getChildView("adm_examopinion");
        assertEquals(1, all.getRows().size());
    }

    @Test
    public void blankNumberShowsNoRows() {
        opinion(supplier().getPkValue(), "adm_aptitude", "55");
        // An empty number matches no registration, so neither list gets a row.
        FormView card = opinions("");

        assertTrue(card.<BillList>getControl("billlistap").getRows().isEmpty());
        card.click("labelap");
        assertTrue(((ListView) card.getChildView("adm_examopinion")).getRows().isEmpty());
    }
}
