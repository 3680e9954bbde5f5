// Stand-in for the platform's boolean field property: keeps a Boolean (false for a new object).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.Values;

public class BooleanProp extends DynamicProperty {

    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }

    @Override
    public Object convert(Object value) {
        return Values.toBool(value);
    }
}
