// Stand-in for the platform's integer field property: keeps an Integer (0 for a new object).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.Values;

public class IntegerProp extends DynamicProperty {

    @Override
    public Object getDefaultValue() {
        return 0;
    }

    @Override
    public Object convert(Object value) {
        return (int) Values.toLong(value);
    }
}
