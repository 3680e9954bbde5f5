/*
 * Checks that fields listed in an enabled row of a matching config replace the platform F7 lookup
 * with the guest picker form "adm_listf7tpl", and that the picked record comes back into the
 * field. Each test resets the in-memory host, writes configs through
 * AdmGuestBaseDataDyEditTest.config, then opens a stored registration with AdmSupplierRegEdit. The
 * F7 event is raised through the view, and the picker is driven as a child view. The second test
 * covers three kinds of config that must not redirect a field: a disabled row, a config in status
 * "A", and a config for "adm_supchange".
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.TestHost;

/** Configured fields of the registration bill open the guest picker and take its return. */
public class AdmGuestOpenBaseDataSuperPluginTest {
    /**
     * Primary key of the only bank record, which makes it the first row the picker lists, so it is
     * the value expected in the bank field after a pick.
     */
    private long bank;
    /**
     * Primary key of the only currency record, expected in "paycurrency" after picking the
     * picker's first row.
     */
    private long euro;

    @Before
    public void setUp() {
        // Clears everything stored by earlier tests, so configs and records created there cannot
        // add picker rows or redirect fields here.
        Host.reset();
        bank = AdmGuestBaseDataDyEditTest.bank("B1", "First Bank", "C", 0L);
        euro = (Long) TestHost.save("bd_currency", "number", "EUR", "name", "Euro", "enable", true).getPkValue();
    }

    private static FormView openReg() {
        DynamicObject reg = TestHost.save("adm_supplierreg", "name", "Demo Ltd", "status", "A", "auditstatus", "A");
        // Two empty bank rows let the first test show that the pick lands only on the row the F7
        // was raised for (row 1) and leaves row 0 empty.
        reg.getDynamicObjectCollection("entry_bank").addNew();
        reg.getDynamicObjectCollection("entry_bank").addNew();
        SaveServiceHelper.save(new DynamicObject[] {reg});
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("adm_supplierreg");
        p.setPkId(reg.getPkValue());
        return FormView.open(p, new AdmSupplierRegEdit());
    }

    private static void pickFirst(FormView view) {
        // The picker is only reachable as a child view after an F7 on a configured field was
        // cancelled; calling this without that child open has nothing to click.
        FormView picker = view.getChildView("adm_listf7tpl");
        ((EntryGrid) picker.getControl("entryentity")).setSelectRows(0);
        picker.click("btnok");
    }

    @Test
    public void configuredFieldsOpenGuestPickerAndTakeItsReturn() {
        // Both fields are configured with an enabled last value (true), so both must open the
        // guest picker instead of the normal lookup.
        AdmGuestBaseDataDyEditTest.config("adm_supplierreg", "C", new Object[] {"bank", "bd_bebank", "number,name", true},
                new Object[] {"paycurrency", "bd_currency", "number,name", true});
        FormView view = openReg();

        BeforeF7SelectEvent evt = view.f7Select("bank", 1);
        // A cancelled event means the plugin stopped the standard lookup, and the child picker
        // checked next stands in its place.
        assertTrue(evt.isCancel());
        Map<String, Object> params = view.getChildView("adm_listf7tpl").getFormShowParameter().getCustomParams();
        // The picker learns which base data to list from the "basedatakey" custom parameter, taken
        // from the second value of the config row.
        assertEquals("bd_bebank", params.get("basedatakey"));
        pickFirst(view);
        assertEquals(bank, view.getModel().getEntryRowEntity("entry_bank", 1).getLong("bank.id"));
        // Row 0 was never the F7 target, so its bank stays null after the pick.
        assertEquals(null, view.getModel().getEntryRowEntity("entry_bank", 0).get("bank"));

        // "paycurrency" sits on the bill header, and its picked id is read from the data entity
        // rather than an entry row.
        view.f7Select("paycurrency", 0);
        pickFirst(view);
        assertEquals(euro, view.getModel().getDataEntity().getLong("paycurrency.id"));
    }

    @Test
    public void onlyEnabledRowsOfAuditedConfigsOfTheBillCount() {
        // In this config "paycurrency" is disabled (false); only "bank" stays redirected.
        AdmGuestBaseDataDyEditTest.config("adm_supplierreg", "C", new Object[] {"bank", "bd_bebank", "number", true},
                new Object[] {"paycurrency", "bd_currency", "number", false});
        // Enabled, but its config status is "A" rather than "C", so it must not count.
        AdmGuestBaseDataDyEditTest.config("adm_supplierreg", "A", new Object[] {"paycurrency", "bd_currency", "number", true});
        // Enabled and status "C", but it belongs to another form ("adm_supchange"), so it must not
        // affect the registration.
        AdmGuestBaseDataDyEditTest.config("adm_supchange", "C", new Object[] {"paycurrency", "bd_currency", "number", true});

        FormView view = openReg();
        // None of the three configs applies, so the F7 goes ahead uncancelled and no form is
        // shown.
        assertFalse(view.f7Select("paycurrency", 0).isCancel());
        assertTrue(view.getShownForms().isEmpty());
    }
}
