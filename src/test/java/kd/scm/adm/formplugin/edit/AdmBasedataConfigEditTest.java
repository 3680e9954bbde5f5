/*
 * Tests the base-data config bill. Choosing the bill entity comes first, then the guest field,
 * then the shown fields, each through a child picker. The plug-in fills the focused entry row with
 * the field's entry key, entry flag and source base data. Clearing the guest field or the bill
 * clears those values again.
 */
package kd.scm.adm.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.FormView;
import kd.bos.mvc.Host;
import kd.scm.adm.formplugin.TestHost;

/** The base-data config bill picks a bill's guest field and its shown fields. */
public class AdmBasedataConfigEditTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Two rows are added and the second (index 1) is focused, so the tests show that the plug-in
     * writes to the focused row and not to the first one.
     */
    private static FormView openConfig() {
        FormView view = TestHost.open("adm_basedataconfig", new AdmBasedataConfigEdit());
        view.getModel().getEntryEntity("entryentity").addNew();
        view.getModel().getEntryEntity("entryentity").addNew();
        view.rowClick("entryentity", 1);
        return view;
    }

    private static void setBill(FormView view) {
        // The bill is a bos_entityobject numbered adm_supplierreg; the field pickers list that
        // bill's fields.
        view.getModel().setValue("mainentity", TestHost.save("bos_entityobject", "number", "adm_supplierreg").getPkValue());
    }

    /**
     * Opens the field picker, chooses the field and confirms, so the result lands in the focused
     * row.
     */
    private static void pickGuestField(FormView view, String field) {
        view.click("guestbasedatano");
        FormView child = view.getChildView("adm_selectbasedatano");
        child.getModel().setValue("selects", field);
        child.click("btnok");
    }

    /**
     * Returns the values of the picker's combo items in the order shown.
     */
    private static List<String> items(FormView child) {
        return ((ComboEdit) child.getControl("selects")).getComboItems().stream().map(ComboItem::getValue)
                .collect(Collectors.toList());
    }

    @Test
    public void picksGuestFieldAndSelectsThenClearing() {
        FormView view = openConfig();
        setBill(view);
        view.click("guestbasedatano");
        FormView pickField = view.getChildView("adm_selectbasedatano");
        assertTrue(items(pickField).containsAll(List.of("paycurrency", "bank")));
        // OK with nothing chosen keeps the picker open and shows a message.
        pickField.click("btnok");
        assertFalse(pickField.isClosed());
        assertEquals(List.of("请选择一个字段。"), pickField.getMessages());
        pickField.getModel().setValue("selects", "bank");
        pickField.click("btnok");

        DynamicObject row = view.getModel().getEntryRowEntity("entryentity", 1);
        // bank sits in an entry, so the row gets entry key entry_bank, the entry flag, and source
        // base data bd_bebank.
        assertEquals("bank", row.getString("guestbasedatano"));
        assertEquals("entry_bank", row.getString("entryno"));
        assertTrue(row.getBoolean("isentryfield"));
        assertEquals("bd_bebank", row.getString("sourcebasedatano"));

        view.click("selects");
        FormView pickSelects = view.getChildView("adm_selectbasedatafields");
        // The shown-field picker lists these bd_bebank fields in exactly this order.
        assertEquals(List.of("number", "name", "status", "enable", "country"), items(pickSelects));
        pickSelects.click("btnok");
        assertFalse(pickSelects.isClosed());
        assertEquals(List.of("请选择一个字段。"), pickSelects.getMessages());
        // The chosen string ",number,name," is stored as "id,number,name": the empty parts are
        // dropped and id is put first.
        pickSelects.getModel().setValue("selects", ",number,name,");
        pickSelects.click("btnok");
        assertEquals("id,number,name", row.getString("selects"));

        // Clearing the guest field empties the source, the shown fields and the entry flag.
        view.getModel().setValue("guestbasedatano", "");
        assertEquals("", row.getString("sourcebasedatano"));
        assertEquals("", row.getString("selects"));
        assertFalse(row.getBoolean("isentryfield"));
    }

    @Test
    public void buttonsNeedBillAndGuestFieldFirstThenHeaderFieldFillsRow() {
        FormView view = openConfig();
        // Without a bill, both buttons only show messages, in click order, and open no picker.
        view.click("guestbasedatano");
        view.click("selects");
        assertEquals(List.of("需要先配置单据实体。", "需要先配置基础资料字段标识。"), view.getMessages());
        assertTrue(view.getShownForms().isEmpty());

        setBill(view);
        pickGuestField(view, "bank");
        // Picking the header field paycurrency after bank resets the entry key and flag, and
        // switches the source to bd_currency.
        pickGuestField(view, "paycurrency");
        DynamicObject row = view.getModel().getEntryRowEntity("entryentity", 1);
        assertEquals("", row.getString("entryno"));
        assertFalse(row.getBoolean("isentryfield"));
        assertEquals("bd_currency", row.getString("sourcebasedatano"));
    }

    @Test
    public void clearingTheBillClearsTheRow() {
        FormView view = openConfig();
        setBill(view);
        pickGuestField(view, "bank");
        // Clearing the bill entity clears the same row values that clearing the guest field does.
        view.getModel().setValue("mainentity", null);
        DynamicObject row = view.getModel().getEntryRowEntity("entryentity", 1);
        assertEquals("", row.getString("sourcebasedatano"));
        assertEquals("", row.getString("entryno"));
        assertFalse(row.getBoolean("isentryfield"));
    }
}
