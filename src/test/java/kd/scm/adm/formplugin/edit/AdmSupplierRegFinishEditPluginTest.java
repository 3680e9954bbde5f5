/*
 * Checks the two toolbar items of the finished-registration page. Clicking regquery and then
 * companyedit opens, in that order, the status layout and the company info register form. Each
 * opens modally, with this registration's primary key and the custom parameter isfinish set to
 * true.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.scm.adm.formplugin.TestHost;

/** The registration finished page. */
public class AdmSupplierRegFinishEditPluginTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void regqueryAndCompanyeditOpenTheirFormsForThisRegistration() {
        DynamicObject reg = TestHost.save("adm_supplierreg", "name", "Demo Ltd", "phone", "13800003333");
        FormView view = TestHost.openBill("adm_regfinish", reg.getPkValue(), new AdmSupplierRegFinishEditPlugin());

        view.itemClick("regquery", "regquery");
        view.itemClick("companyedit", "companyedit");

        String[] forms = {"adm_registerstatus_layout", "adm_companyinfo_register"};
        for (int i = 0; i < forms.length; i++) {
            BaseShowParameter shown = (BaseShowParameter) view.getShownForms().get(i);
            assertEquals(forms[i], shown.getFormId());
            assertEquals(reg.getPkValue(), shown.getPkId());
            assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
            assertEquals(true, shown.getCustomParams().get("isfinish"));
        }
        // Exactly two forms are shown, so neither click opens anything extra.
        assertEquals(2, view.getShownForms().size());
    }
}
