// Stand-in for the platform's database: records per entity table, kept in memory as copies.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Records are stored as plain maps: basedata fields by id, entries as lists of row maps. A load
 * builds a fresh object and loads each referenced record again, once per load and shared by the
 * fields that refer to it (to a depth of 3; deeper ones hold only their id), so it always sees the
 * referenced record's current values. Entities that share
 * records (schema "shares") use one table. Internal.
 */
public final class DataStore {

    private static final int MAX_DEPTH = 3;
    private static final long FIRST_ID = 100000L;
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new HashMap<>();
    private static long nextId = FIRST_ID;
    private static Map<String, DynamicObject> loaded;

    private DataStore() {
    }

    /** Drops every record (and the application cache) and restarts the id counter. */
    public static void clear() {
        TABLES.clear();
        nextId = FIRST_ID;
        AppCache.reset();
    }

    private static Map<Long, Map<String, Object>> table(MainEntityType type) {
        return TABLES.computeIfAbsent(type.getStoreId(), t -> new TreeMap<>());
    }

    /** Gives the object (and its new entry rows) ids when 0, stores a copy, returns the pk. */
    public static Object save(DynamicObject obj) {
        assignIds(obj);
        MainEntityType type = EntityMetadataCache.getDataEntityType(obj.getDynamicObjectType().getName());
        table(type).put(Values.toLong(obj.getPkValue()), snapshot(obj));
        return obj.getPkValue();
    }

    private static void assignIds(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        if (type.getProperty("id") != null && Values.toLong(obj.getPkValue()) == 0) {
            obj.set("id", nextId++);
        }
        for (IDataEntityProperty p : type.getProperties()) {
            Object v = obj.get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                    if (p instanceof EntryProp && row.getDynamicObjectType().getProperty("seq") != null) {
                        row.set("seq", seq++);
                    }
                }
            }
        }
    }

    private static Map<String, Object> snapshot(DynamicObject obj) {
        Map<String, Object> map = new HashMap<>();
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (((DynamicProperty) p).isDbIgnore()) {
                continue;
            }
            Object v = obj.get(p.getName());
            if (p instanceof BasedataProp) {
                long id = v == null ? 0L : Values.toLong(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                v = id == 0 ? null : id;
            } else if (v instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(snapshot(row));
                }
                v = rows;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            map.put(p.getName(), v);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject restore(DynamicObjectType type, Map<String, Object> map, int depth) {
        DynamicObject obj = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            String name = p.getName();
            if (!map.containsKey(name)) {
                continue;
            }
            Object v = map.get(name);
            if (p instanceof BasedataProp) {
                obj.set(name, v == null ? null : reference(((BasedataProp) p).getBaseEntityId(), (Long) v, depth + 1));
            } else if (v instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                for (Object row : (List<Object>) v) {
                    rows.add(restore(rows.getDynamicObjectType(), (Map<String, Object>) row, depth));
                }
            } else {
                obj.set(name, v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return obj;
    }

    /** The record as a basedata value: loaded when stored, else an object holding only the id. */
    public static DynamicObject reference(String entityId, long id) {
        return reference(entityId, id, 0);
    }

    private static DynamicObject reference(String entityId, long id, int depth) {
        MainEntityType type = EntityMetadataCache.find(entityId);
        if (type != null && depth <= MAX_DEPTH) {
            Map<String, Object> map = table(type).get(id);
            DynamicObject known = loaded == null ? null : loaded.get(entityId + "|" + id);
            if (known != null) {
                return known;
            }
            if (map != null) {
                DynamicObject obj = restore(type, map, depth);
                if (loaded != null) {
                    loaded.put(entityId + "|" + id, obj);
                }
                return obj;
            }
        }
        DynamicObject obj = new DynamicObject(type != null ? type : new DynamicObjectType(entityId));
        obj.set("id", id);
        return obj;
    }

    /** A loaded copy of the record, or null. */
    public static DynamicObject find(String entityId, Object pk) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        Map<String, Object> map = pk == null ? null : table(type).get(Values.toLong(pk));
        return map == null ? null : load(type, map);
    }

    /** One load: each record it references is loaded once and shared by every field that refers to it. */
    private static DynamicObject load(MainEntityType type, Map<String, Object> map) {
        loaded = new HashMap<>();
        try {
            return restore(type, map, 0);
        } finally {
            loaded = null;
        }
    }

    /** Loaded copies of the records meeting every filter (null filters are skipped), in id order. */
    public static List<DynamicObject> select(String entityId, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> map : new ArrayList<>(table(type).values())) {
            DynamicObject obj = load(type, map);
            if (matchesAll(filters, obj)) {
                result.add(obj);
            }
        }
        return result;
    }

    /** True when obj meets every non-null filter (internal). */
    public static boolean matchesAll(QFilter[] filters, DynamicObject obj) {
        for (int i = 0; filters != null && i < filters.length; i++) {
            if (filters[i] != null && !filters[i].matches(obj)) {
                return false;
            }
        }
        return true;
    }

    public static void delete(String entityId, Object pk) {
        table(EntityMetadataCache.getDataEntityType(entityId)).remove(Values.toLong(pk));
    }
}
