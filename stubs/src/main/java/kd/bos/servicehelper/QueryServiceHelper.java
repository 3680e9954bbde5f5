// Stand-in for the platform's query service: flat rows of selected fields from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.DataStore;
import kd.bos.orm.Values;
import kd.bos.orm.query.QFilter;

/**
 * Each row holds the selected names (dotted ones kept) as its properties; a selected basedata field
 * gives its id. Selecting fields of an entry gives one row per entry row meeting the filters.
 * orderBy: "field [desc], ..."; top <= 0 means all.
 */
public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityId, String selects, QFilter[] filters) {
        return query(entityId, selects, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityId, String selects, QFilter[] filters, String orderBy) {
        return query(entityId, selects, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityId, String selects, QFilter[] filters, String orderBy,
            int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        List<String> fields = new ArrayList<>();
        String entry = null;
        for (String f : selects.split(",")) {
            f = f.trim();
            fields.add(f);
            String head = f.split("\\.")[0];
            if (entry == null && type.getProperty(head) instanceof EntryProp) {
                entry = head;
            }
        }
        List<DynamicObject> sources = new ArrayList<>();
        for (DynamicObject record : DataStore.select(entityId, filters)) {
            if (entry == null) {
                sources.add(record);
                continue;
            }
            for (DynamicObject row : record.getDynamicObjectCollection(entry)) {
                DynamicObject view = narrow(record, entry, row);
                if (DataStore.matchesAll(filters, view)) {
                    sources.add(view);
                }
            }
        }
        sort(sources, orderBy);
        if (top > 0 && sources.size() > top) {
            sources = sources.subList(0, top);
        }
        EntityType rowType = new EntityType(entityId);
        for (String f : fields) {
            rowType.registerSimpleProperty(new DynamicProperty(f));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject source : sources) {
            DynamicObject row = rows.addNew();
            for (String f : fields) {
                Object v = source.get(f);
                row.set(f, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        return rows;
    }

    /** A copy of record whose entry holds only the given row. */
    private static DynamicObject narrow(DynamicObject record, String entry, DynamicObject row) {
        DynamicObject view = new DynamicObject(record.getDynamicObjectType());
        for (IDataEntityProperty p : record.getDynamicObjectType().getProperties()) {
            if (!p.getName().equals(entry)) {
                view.set(p.getName(), record.get(p.getName()));
            }
        }
        view.getDynamicObjectCollection(entry).add(row);
        return view;
    }

    private static void sort(List<DynamicObject> list, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> c = (a, b) -> compare(a.get(field), b.get(field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        list.sort(order);
    }

    /** Nulls first. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return Values.compare(a, b);
    }

    public static DynamicObject queryOne(String entityId, String selects, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityId, selects, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityId, QFilter[] filters) {
        return !DataStore.select(entityId, filters).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entityId, String selects, QFilter[] filters,
            String orderBy) {
        return queryDataSet(algoKey, entityId, selects, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityId, String selects, QFilter[] filters,
            String orderBy, int top) {
        DynamicObjectCollection rows = query(entityId, selects, filters, orderBy, top);
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                Iterator<DynamicObject> it = rows.iterator();
                return new Iterator<>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Row next() {
                        return row(it.next());
                    }
                };
            }

            // The platform's DataSet holds query resources that close releases, so callers there
            // must close it. This one only walks rows already built in memory by query, so close
            // does nothing.
            @Override
            public void close() {
            }
        };
    }

    private static Row row(DynamicObject obj) {
        return new Row() {
            @Override
            public Object get(String field) {
                return obj.get(field);
            }

            @Override
            public String getString(String field) {
                return obj.getString(field);
            }

            @Override
            public Long getLong(String field) {
                return obj.getLong(field);
            }

            @Override
            public Boolean getBoolean(String field) {
                return obj.getBoolean(field);
            }
        };
    }
}
