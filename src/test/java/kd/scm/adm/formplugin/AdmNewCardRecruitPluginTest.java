/*
 * Checks the recruit card's notice list. The test sets the current user to 11 and links that user
 * to a business partner and one of its suppliers. It then saves notices that each differ in one
 * field, opens the card, and compares the listed ids, the bill opened from a hyperlink and the
 * full list opened from the label.
 */
package kd.scm.adm.formplugin;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.mvc.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The recruit card lists audited notices open to all or naming one of the user's suppliers. */
public class AdmNewCardRecruitPluginTest {

    @Before
    public void setUp() {
        Host.reset();
        // User id 11 must match the user 11L saved on pur_supuser, which ties the user to the
        // partner and so to the mine supplier.
        RequestContext.get().setUserId("11");
    }

    /**
     * Saves the notice, then adds one entry row per supplier and saves again so that the rows are
     * stored with it.
     */
    private static Object notice(String billstatus, String biztype, String scope, Object... suppliers) {
        DynamicObject n = TestHost.save("quo_notice", "billstatus", billstatus, "biztype", biztype, "supscope", scope);
        for (Object s : suppliers) {
            n.getDynamicObjectCollection("entryentity").addNew().set("supplier", s);
        }
        SaveServiceHelper.save(new DynamicObject[] {n});
        return n.getPkValue();
    }

    @Test
    public void listsOpenAndOwnRestrictedAuditedNotices() {
        Object partner = TestHost.save("bd_bizpartner").getPkValue();
        TestHost.save("pur_supuser", "user", 11L, "bizpartner", partner);
        Object mine = TestHost.save("bd_supplier", "bizpartner", partner).getPkValue();
        Object other = TestHost.save("bd_supplier").getPkValue();
        // Only open and restricted should be listed. The others are restricted to another supplier
        // only, have status A, or have biztype 5 even though they name mine.
        Object open = notice("C", "6", "1");
        Object restricted = notice("C", "6", "2", other, mine);
        notice("C", "6", "2", other);
        notice("A", "6", "1");
        notice("C", "5", "1", mine);
        FormView card = TestHost.open("adm_newcardrecruit", new AdmNewCardRecruitPlugin());

        BillList list = card.getControl("billlistap");
        List<Object> ids = list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        assertEquals(List.of(open, restricted), ids);
        // Row 1 is the second listed notice, the restricted one.
        list.hyperLinkClick("billno", 1);
        BillShowParameter bill = (BillShowParameter) card.getShownForms().get(0);
        assertEquals("quo_notice", bill.getFormId());
        assertEquals(restricted, bill.getPkId());
        card.click("labelap");
        // The label opens the quo_notice list with the same two notices.
        assertEquals(2, ((ListView) card.getChildView("quo_notice")).getRows().size());
    }
}
