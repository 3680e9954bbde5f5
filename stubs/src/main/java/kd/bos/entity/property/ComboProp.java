// Stand-in for the platform's combo field property: a text value out of listed items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.orm.Values;

public class ComboProp extends DynamicProperty {

    private List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    /** A new object starts with the first item; a combo without items starts unset (null). */
    @Override
    public Object getDefaultValue() {
        return comboItems.isEmpty() ? null : comboItems.get(0).getValue();
    }

    /** A blank value selects no item: the combo is unset (null). */
    @Override
    public Object convert(Object value) {
        String text = Values.toText(value);
        return text == null || text.isEmpty() ? null : text;
    }
}
