// Stand-in for the platform's basedata field property: a reference to a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;
import kd.bos.orm.Values;

public class BasedataProp extends DynamicProperty {

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setComplexType(DynamicObjectType complexType) {
    }

    /** An object is kept; an id (number or digits) loads the record, 0 clears the field. */
    @Override
    public Object convert(Object value) {
        if (value instanceof Number || value instanceof String && ((String) value).trim().matches("\\d+")) {
            long id = Values.toLong(value);
            return id == 0 ? null : DataStore.reference(baseEntityId, id);
        }
        return value instanceof String && ((String) value).isEmpty() ? null : value;
    }
}
