// Stand-in for an entry grid's design metadata: builds the grid's column metadata and runtime field controls.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp {

    private int orderAndFilter;
    private final List<ControlAp> items = new ArrayList<>();

    public void setOrderAndFilter(int orderAndFilter) {
        this.orderAndFilter = orderAndFilter;
    }

    public List<ControlAp> getItems() {
        return items;
    }

    /** The grid's metadata: key, orderAndFilter and "columns", one map per field column. */
    public Map<String, Object> createControl() {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (ControlAp ap : items) {
            if (ap instanceof EntryFieldAp) {
                columns.add(((EntryFieldAp) ap).createColumn());
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", getId());
        map.put("key", getKey());
        map.put("orderAndFilter", orderAndFilter);
        map.put("columns", columns);
        return map;
    }

    /** A container keyed as this grid, holding one edit control per field column. */
    public Control buildRuntimeControl() {
        Container grid = new Container();
        grid.setKey(getKey());
        for (ControlAp ap : items) {
            if (ap instanceof EntryFieldAp) {
                grid.getItems().add(createEdit((EntryFieldAp) ap));
            }
        }
        return grid;
    }

    /**
     * Each field maps to only one of three edits: a ComboEdit with its items, a BasedataEdit, or a
     * TextEdit for every other field kind, such as dates or numbers. The platform instead gives
     * each field kind its own edit class.
     */
    private static Control createEdit(EntryFieldAp ap) {
        Control edit;
        if (ap.getField() instanceof ComboField) {
            ComboEdit combo = new ComboEdit();
            List<kd.bos.form.field.ComboItem> list = new ArrayList<>();
            for (ComboItem item : ((ComboField) ap.getField()).getItems()) {
                list.add(new kd.bos.form.field.ComboItem(item.getCaption(), item.getValue()));
            }
            combo.setComboItems(list);
            edit = combo;
        } else if (ap.getField() instanceof BasedataField) {
            edit = new BasedataEdit();
        } else {
            edit = new TextEdit();
        }
        edit.setKey(ap.getKey());
        return edit;
    }
}
