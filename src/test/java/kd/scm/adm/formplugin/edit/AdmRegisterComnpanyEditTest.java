/*
 * Opens the registration company info form with AdmRegisterComnpanyEdit as a child of
 * "srm_register_navigation". It passes a contact name plus either a phone or an email, as the
 * registration navigation does. Both tests check that the contact fields are prefilled and that
 * exactly one contact row is created. Submitting saves a registration in audit status "B" and
 * returns an "adm_regfinish" show parameter as the form's return data. Closing returns a parameter
 * carrying a "close" flag instead.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Company info of a registration, opened from the registration navigation. */
public class AdmRegisterComnpanyEditTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * The key is "phone" or "email", and the account is put under it; the name always goes under
     * "name".
     */
    private static FormView openFromNavigation(String key, String account) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("adm_companyinfo_register");
        // The parent form id is that of the registration navigation, matching the way the form is
        // opened in use.
        p.setParentFormId("srm_register_navigation");
        p.getCustomParams().put("name", "Li Lei");
        p.getCustomParams().put(key, account);
        return FormView.open(p, new AdmRegisterComnpanyEdit());
    }

    @Test
    public void prefillsContactThenHandsFinishPageToParent() {
        FormView view = openFromNavigation("phone", "13800003333");
        assertEquals("Li Lei", view.getModel().getValue("linkman"));
        assertEquals("13800003333", view.getModel().getValue("phone"));
        DynamicObjectCollection links = view.getModel().getEntryEntity("entry_link");
        // The prefill creates one contact row, not one per parameter.
        assertEquals(1, links.size());
        assertEquals("13800003333", links.get(0).getString("mobile1"));
        // The single prefilled row is marked as the default contact.
        assertTrue(links.get(0).getBoolean("isdefault_link"));

        view.invokeOperation("submitdata");
        // The finish page is not shown by this form; it comes back as return data for the parent
        // to open.
        BillShowParameter finish = (BillShowParameter) view.getReturnData();
        assertEquals("adm_regfinish", finish.getFormId());
        // The finish page's pk is the saved registration, now in audit status "B".
        assertEquals("B", BusinessDataServiceHelper.loadSingle(finish.getPkId(), "adm_supplierreg").getString("auditstatus"));
        assertEquals(true, finish.getCustomParams().get("isfinish"));
    }

    @Test
    public void emailStandsInForPhoneAndCloseReturnsCloseFlag() {
        FormView view = openFromNavigation("email", "li@demo.com");
        // With only an email supplied, the same text also fills the "phone" field.
        assertEquals("li@demo.com", view.getModel().getValue("phone"));
        DynamicObject link = view.getModel().getEntryRowEntity("entry_link", 0);
        assertEquals("li@demo.com", link.getString("email1"));
        assertEquals(1, view.getModel().getEntryEntity("entry_link").size());

        view.click("bar_close");
        // Closing returns a bill parameter whose custom params carry close set to true.
        assertEquals(true, ((BillShowParameter) view.getReturnData()).getCustomParams().get("close"));
    }
}
