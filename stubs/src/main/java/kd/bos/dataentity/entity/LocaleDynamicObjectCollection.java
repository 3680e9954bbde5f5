// Stand-in for the platform's per-locale value rows of a multi-language field.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {

    public LocaleDynamicObjectCollection() {
        super();
    }

    public LocaleDynamicObjectCollection(DynamicObjectType type) {
        super(type);
    }
}
