// Stand-in for the platform's ORM entry point: new objects of an entity.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entityId) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityId));
    }
}
