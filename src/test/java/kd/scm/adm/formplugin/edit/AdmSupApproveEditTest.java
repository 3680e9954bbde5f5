/*
 * Checks how AdmSupApproveEdit shows or hides approval fields depending on the new access flow
 * system property, with the category config property switched on for every test. open sets the
 * flow flag, then saves an "adm_approve" bill in audit status "C" with a chosen number of entry
 * rows, each holding one sub-entry row. Under the new flow, "sampleno" and "tryresult" are hidden
 * and "advconap" gets its own caption, and it is hidden when the bill has no entries. Under the
 * old flow those three fields show and "pl_nodeaccess" is hidden.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.TestHost;
import kd.scm.common.service.SrmCategoryConfigService;
import kd.scm.common.util.SrmCommonUtil;

/** The approval result by the access flow setting. */
public class AdmSupApproveEditTest {

    @Before
    public void setUp() {
        Host.reset();
        // System properties are JVM-wide, so this one is set for each test and cleared again in
        // tearDown.
        System.setProperty(SrmCategoryConfigService.CATEGORY_CONFIG_PROPERTY, "true");
    }

    @After
    public void tearDown() {
        // Both properties are cleared so a flow setting from one test cannot leak into tests that
        // run later in the same JVM.
        System.clearProperty(SrmCommonUtil.NEW_ACCESS_FLOW_PROPERTY);
        System.clearProperty(SrmCategoryConfigService.CATEGORY_CONFIG_PROPERTY);
    }

    private static FormView open(boolean newFlow, int entries) {
        // The flag is set before the bill is opened, because the plugin reads it when the form
        // opens.
        System.setProperty(SrmCommonUtil.NEW_ACCESS_FLOW_PROPERTY, String.valueOf(newFlow));
        DynamicObject bill = TestHost.save("adm_approve", "auditstatus", "C");
        for (int i = 0; i < entries; i++) {
            // Each entry row gets one sub-entry row, so entries = 0 gives a bill with no progress
            // data at all.
            bill.getDynamicObjectCollection("entryentity").addNew().getDynamicObjectCollection("subentryentity").addNew();
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return TestHost.openBill("adm_approve", bill.getPkValue(), new AdmSupApproveEdit());
    }

    @Test
    public void accessFlowSettingShowsOrHidesFields() {
        FormView view = open(true, 1);
        assertFalse(view.isVisible("sampleno") || view.isVisible("tryresult"));
        assertEquals("准入进度", view.getControlMetadata().get("advconap").get("text").toString());
        // With no entry rows, "advconap" is hidden even under the new flow.
        assertFalse(open(true, 0).isVisible("advconap"));

        view = open(false, 1);
        assertTrue(view.isVisible("sampleno") && view.isVisible("tryresult") && view.isVisible("advconap"));
        assertFalse(view.isVisible("pl_nodeaccess"));
    }
}
