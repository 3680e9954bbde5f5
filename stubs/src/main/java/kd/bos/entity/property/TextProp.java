// Stand-in for the platform's text field property: keeps text ("" for a new object).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.Values;

public class TextProp extends DynamicProperty {

    @Override
    public Object getDefaultValue() {
        return "";
    }

    @Override
    public Object convert(Object value) {
        return Values.toText(value);
    }
}
