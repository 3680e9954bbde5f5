package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.control.Label;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.scm.adm.formplugin.TestHost;

/** The registration success page shows the portal config's phone. */
public class AdmRegisterStatusEditPluginTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    private static void config(String phone, boolean enable, String status) {
        Object bottom = TestHost.save("srm_portal_bottomcomp", "phone", phone).getPkValue();
        TestHost.save("srm_portal_compconfig", "enable", enable, "status", status, "bottomcomp", bottom);
    }

    @Test
    public void phoneOfEnabledAuditedConfigShows() {
        config("400-000-0001", false, "C");
        config("400-000-0002", true, "A");
        config("400-000-0003", true, "C");
        // opened by id with the registration's pk, as the finished page and the status query open it
        FormView view = TestHost.openBill("adm_registerstatus_layout", TestHost.id("adm_supplierreg", "name", "Demo Ltd"));
        assertEquals("400-000-0003", ((Label) view.getControl("phonevalue")).getText());
    }
}
