/*
 * Tests the guest base-data picker. The config helper saves an adm_basedataconfig whose rows name
 * a guest field, its base data entity, the fields to show and an enabled flag. The picker, opened
 * with the bill, the guest field and the base data as custom parameters, builds its columns from
 * the shown fields and lists the matching banks. It returns the chosen bank's id as a string, or
 * shows a message when no audited, enabled config row exists. setUp saves three banks, so the
 * tests can check which ones are listed.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.formplugin.TestHost;

/** The guest base-data picker adm_listf7tpl, opened as a bill's custom picker opens it. */
public class AdmGuestBaseDataDyEditTest {
    /**
     * The id of B3, the audited bank with country 0L, which the tests search for and pick.
     */
    private long b3;

    /** Saves an adm_basedataconfig of the bill with rows {guest field, base data, selects, enabled}. */
    static void config(String bill, String billstatus, Object[]... rows) {
        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("adm_basedataconfig");
        // The main entity is set to the saved bos_entityobject itself, whose number is the bill's
        // form id.
        cfg.set("mainentity", TestHost.save("bos_entityobject", "number", bill));
        cfg.set("billstatus", billstatus);
        for (Object[] r : rows) {
            // Each row array is read by position: guest field, base data entity, shown fields,
            // enabled.
            DynamicObject row = cfg.getDynamicObjectCollection("entryentity").addNew();
            row.set("guestbasedatano", r[0]);
            row.set("sourcebasedatano", r[1]);
            row.set("selects", r[2]);
            row.set("enable", r[3]);
        }
        SaveServiceHelper.save(new DynamicObject[] {cfg});
    }

    static long bank(String number, String name, String status, Object country) {
        // Every bank is saved enabled, so only status and country differ between them.
        return (Long) TestHost.save("bd_bebank", "number", number, "name", name, "status", status, "enable", true,
                "country", country).getPkValue();
    }

    @Before
    public void setUp() {
        Host.reset();
        Object usa = TestHost.save("bd_country", "number", "US", "name", "USA").getPkValue();
        // B1 and B3 are audited (C), while B2 in status A is left out, which is why two rows are
        // listed.
        bank("B1", "First Bank", "C", usa);
        bank("B2", "Draft Bank", "A", usa);
        b3 = bank("B3", "Third Bank", "C", 0L);
    }

    static FormView openPicker(String guestField) {
        // Passes the same custom parameters a bill's custom picker passes: the bill, the guest
        // field, the base data entity and a display name.
        FormShowParameter p = new FormShowParameter();
        p.setFormId("adm_listf7tpl");
        p.setCustomParam("bill", "adm_supplierreg");
        p.setCustomParam("guestbasedataid", guestField);
        p.setCustomParam("basedatakey", "bd_bebank");
        p.setCustomParam("displayName", "Banks");
        return FormView.open(p, new AdmGuestBaseDataDyEdit());
    }

    private static DynamicObjectCollection rows(FormView view) {
        return view.getModel().getEntryEntity("entryentity");
    }

    @Test
    public void listsConfiguredColumnsSearchesAndReturnsChosenId() {
        config("adm_supplierreg", "C", new Object[] {"bank", "bd_bebank", "id,number,name,status,country", true});
        FormView view = openPicker("bank");

        // The columns follow "id,number,name,status,country" by index: 1 number has a hyperlink, 3
        // status is a combo, and 4 country is base data pointing to bd_country.
        List<Map<String, Object>> cols = (List<Map<String, Object>>) view.getCustomControlMetas().get(0).get("columns");
        assertEquals("combo", cols.get(3).get("type"));
        assertEquals("bd_country", cols.get(4).get("baseEntityId"));
        assertEquals(true, cols.get(1).get("hyperlink"));
        DynamicObjectCollection rows = rows(view);
        assertEquals(2, rows.size());
        // Row fields carry the basedata_ prefix, and country loads as a base data object with its
        // name.
        assertEquals("First Bank", rows.get(0).getString("basedata_name"));
        assertEquals("USA", rows.get(0).getDynamicObject("basedata_country").getString("name"));

        // Searching "Third" in basedata_name leaves only B3.
        view.searchEnter("searchap", "Third", List.of(Map.of("fieldName", List.of("basedata_name"))));
        assertEquals(1, rows(view).size());
        ((EntryGrid) view.getControl("entryentity")).setSelectRows(0);
        view.click("btnok");
        // The return data is a list holding the chosen bank's id as a string.
        assertEquals(List.of(String.valueOf(b3)), view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    public void numberLinkOnSecondPageReturnsThatRow() {
        config("adm_supplierreg", "C", new Object[] {"bank", "bd_bebank", "number", true});
        FormView view = openPicker("bank");
        EntryGrid grid = view.getControl("entryentity");
        // With one row per page, page 2 holds B3, because B2 is not listed.
        grid.setPageRows(1);
        grid.setPageIndex(2);

        assertEquals("B3", rows(view).get(0).getString("basedata_number"));
        // Clicking the name link leaves the picker open, while the number link returns that row's
        // id.
        view.hyperLinkClick("entryentity", "basedata_name", 1);
        assertFalse(view.isClosed());
        view.hyperLinkClick("entryentity", "basedata_number", 1);
        assertEquals(List.of(String.valueOf(b3)), view.getReturnData());
    }

    @Test
    public void okWithoutRowKeepsPickerOpen() {
        config("adm_supplierreg", "C", new Object[] {"bank", "bd_bebank", "number", true});
        FormView view = openPicker("bank");
        // OK with no row selected keeps the picker open and returns nothing.
        view.click("btnok");
        assertFalse(view.isClosed());
        assertEquals(null, view.getReturnData());
    }

    @Test
    public void disabledConfigRowShowsTheQueryMessage() {
        // The bank row is disabled, and the enabled paycurrency row does not help, because the
        // lookup is per guest field.
        config("adm_supplierreg", "C", new Object[] {"bank", "bd_bebank", "number", false},
                new Object[] {"paycurrency", "bd_currency", "number", true});
        FormView view = openPicker("bank");
        assertTrue(rows(view).isEmpty());
        // The message names both the bill and the guest field that have no usable config row.
        assertEquals("单据adm_supplierreg的字段bank没有已审核且启用的基础资料配置。", view.getMessages().get(0));
    }
}
