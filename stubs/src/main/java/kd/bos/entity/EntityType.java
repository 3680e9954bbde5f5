// Stand-in for the platform's entity type (main entity or entry): a type properties are registered on.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    /** Adds the property (replacing one of the same name); this type becomes its parent. */
    public void registerSimpleProperty(DynamicProperty property) {
        IDataEntityProperty old = getProperties().get(property.getName());
        if (old != null) {
            getProperties().remove(old);
        }
        property.setParent(this);
        getProperties().add(property);
    }

    public void registerComplexProperty(DynamicProperty property) {
        registerSimpleProperty(property);
    }

    /** Copies this type's properties into target; entries get copies of their row types. */
    protected void copyInto(EntityType target) {
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp) {
                EntryType rows = new EntryType(p.getName());
                ((EntryProp) p).getItemType().copyInto(rows);
                target.registerComplexProperty(new EntryProp(p.getName(), rows));
            } else {
                target.getProperties().add(p);
            }
        }
    }
}
