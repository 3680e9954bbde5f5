// Stand-in for the platform's multi-basedata field property: rows (id, fbasedataid) of references.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

public class MulBasedataProp extends DynamicProperty {

    private final EntityType itemType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name);
        itemType = new EntityType(name);
        itemType.registerSimpleProperty(new LongProp("id"));
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        itemType.registerComplexProperty(ref);
    }

    @Override
    public Object getDefaultValue() {
        return new MulBasedataDynamicObjectCollection(itemType);
    }
}
