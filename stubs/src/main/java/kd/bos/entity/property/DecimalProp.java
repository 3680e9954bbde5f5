// Stand-in for the platform's decimal field property: keeps a BigDecimal (0 for a new object).
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.Values;

public class DecimalProp extends DynamicProperty {

    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO;
    }

    @Override
    public Object convert(Object value) {
        return Values.toDecimal(value);
    }
}
