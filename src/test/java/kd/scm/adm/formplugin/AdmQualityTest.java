/*
 * Checks the quality bill's edit and list plugins with TestHost helpers. supplier() and partner()
 * give the current user's supplier and partner, id saves a record and returns its key, and list
 * with pks opens a list and reads its row keys. Each test creates its own data after a host reset.
 */
package kd.scm.adm.formplugin;

import static kd.scm.adm.formplugin.TestHost.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Tab;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.*;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.scm.adm.formplugin.edit.AdmQualityEdit;
import kd.scm.adm.formplugin.list.AdmQualityList;

/** Quality bill defaults, category and material kept in step, material picker, list filter. */
public class AdmQualityTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void newBillTakesUsersSupplierAndPartnerAndNumbersRows() {
        long sup = supplier();
        FormView bill = TestHost.open("adm_quality", new AdmQualityEdit());
        DynamicObject data = bill.getModel().getDataEntity(true);
        // The new bill takes the user's supplier and that supplier's business partner.
        assertEquals(sup, data.getLong("supplier.id"));
        assertEquals(DataStore.find("bd_supplier", sup).getLong("bizpartner.id"), data.getLong("bizpartner.id"));
        String[] entries = {"entry_tech", "tech_type", "entry_equip", "equ_type", "entry_pack", "pack_type",
            "entry_store", "store_type", "ship_entry", "ship_type"};
        // The array holds pairs of entry name and type field; each entry's second row must have
        // type 2, so rows are numbered when they are created.
        for (int i = 0; i < entries.length; i += 2) {
            assertEquals(entries[i], 2, data.getDynamicObjectCollection(entries[i]).get(1).getLong(entries[i + 1]));
        }
        assertEquals("tabpageap", bill.<Tab>getControl("tabap").getActiveTab());
    }

    @Test
    public void categoryAndMaterialStayInStepAndPickerListsCategorysMaterials() {
        Object g1 = id("bd_materialgroup", "number", "G1");
        Object g2 = id("bd_materialgroup", "number", "G2");
        Object m1 = id("bd_material", "group", g1);
        Object m2 = id("bd_material", "group", g2);
        FormView bill = TestHost.open("adm_quality", new AdmQualityEdit());
        IDataModel model = bill.getModel();
        model.setValue("material", m1);
        // Choosing a material fills category with the material's group.
        assertEquals(g1, model.getDataEntity().get("category.id"));
        // Run against all materials, the picker's filters select only m1, the material of g1, the
        // category now on the bill.
        List<QFilter> filters = ((ListShowParameter) bill.f7Select("material", 0).getFormShowParameter())
                .getListFilterParameter().getQFilters();
        assertEquals(List.of(m1), DataStore.select("bd_material", filters.toArray(new QFilter[0])).stream()
                .map(DynamicObject::getPkValue).toList());

        // Changing to a category the material doesn't belong to clears the material and sends it
        // to the client as updated.
        model.setValue("category", g2);
        assertNull(model.getValue("material"));
        assertTrue(bill.getUpdatedKeys().contains("material"));
        model.setValue("material", m2);
        // Clearing the material clears the category as well.
        model.setValue("material", null);
        assertNull(model.getValue("category"));
    }

    @Test
    public void listShowsUsersPartnersBills() {
        Object mine = id("adm_quality", "bizpartner", partner());
        // A bill of another partner, which the list must leave out.
        id("adm_quality", "bizpartner", id("bd_bizpartner", "name", "Q"));
        assertEquals(List.of(mine), pks(list("adm_quality", new AdmQualityList())));
    }
}
