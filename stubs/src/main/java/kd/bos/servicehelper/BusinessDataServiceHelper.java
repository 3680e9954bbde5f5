// Stand-in for the platform's business data service: loads and new objects over the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Loads give whole objects (every field), whatever the selects. */
public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject[] load(String entityId, String selects, QFilter[] filters) {
        return DataStore.select(entityId, filters).toArray(new DynamicObject[0]);
    }

    /** The record with that pk, or null. */
    public static DynamicObject loadSingle(Object pk, String entityId) {
        return DataStore.find(entityId, pk);
    }

    /** The first record meeting the filters, or null. */
    public static DynamicObject loadSingle(String entityId, String selects, QFilter[] filters) {
        List<DynamicObject> found = DataStore.select(entityId, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entityId, QFilter[] filters) {
        return loadSingle(entityId, null, filters);
    }

    public static DynamicObject newDynamicObject(String entityId) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityId));
    }
}
