// Stand-in for the platform's long property (ids): keeps a Long (0 for a new object).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.Values;

public class LongProp extends DynamicProperty {

    public LongProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return 0L;
    }

    @Override
    public Object convert(Object value) {
        return Values.toLong(value);
    }
}
