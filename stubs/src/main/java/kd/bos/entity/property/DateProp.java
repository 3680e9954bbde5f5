// Stand-in for the platform's date field property: keeps a Date or null.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.Values;

public class DateProp extends DynamicProperty {

    @Override
    public Object convert(Object value) {
        return Values.toDate(value);
    }
}
