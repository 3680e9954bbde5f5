// Stand-in for the platform's dynamic data object: values by property name, in memory.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.Values;

/**
 * Values by property name. A name unknown to the type is kept as it is (query rows use the
 * selected names, dotted ones included). Reads of "a.b" go through the object in "a" (the first
 * row when "a" is a collection); a basedata field "x" also answers "x_id".
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    /** A new object of the type, every property at its default. */
    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
        for (IDataEntityProperty p : this.type.getProperties()) {
            values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
        }
    }

    private DynamicProperty prop(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            for (IDataEntityProperty q : type.getProperties()) {
                if (q.getName().equalsIgnoreCase(name)) {
                    return (DynamicProperty) q;
                }
            }
        }
        return p;
    }

    /** The basedata property "x" when name is "x_id" and the type has no "x_id" of its own. */
    private DynamicProperty idOf(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty p = prop(name.substring(0, name.length() - 3));
            return p instanceof BasedataProp ? p : null;
        }
        return null;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty p = prop(name);
        if (p != null) {
            return values.get(p.getName());
        }
        p = idOf(name);
        if (p != null) {
            Object ref = values.get(p.getName());
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref == null ? 0L : ref;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                head = rows.isEmpty() ? null : rows.get(0);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    /** The value of the property at that index of the type's properties. */
    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    /**
     * Sets a value, converted to the property's kind; a basedata field set by id loads the record.
     * A collection set on an entry replaces the entry's rows; ids set on a multi-basedata field
     * make its rows.
     */
    public void set(String name, Object value) {
        DynamicProperty p = prop(name);
        if (p == null) {
            p = idOf(name);
        }
        if (p == null) {
            values.put(name, value);
            return;
        }
        Object cur = values.get(p.getName());
        if (p instanceof MulBasedataProp && value instanceof Object[]) {
            ((DynamicObjectCollection) cur).clear();
            for (Object id : (Object[]) value) {
                ((DynamicObjectCollection) cur).addNew().set("fbasedataid", id);
            }
            return;
        }
        if (cur instanceof DynamicObjectCollection && value instanceof Collection) {
            if (cur != value) {
                List<Object> rows = new ArrayList<>((Collection<?>) value);
                DynamicObjectCollection target = (DynamicObjectCollection) cur;
                target.clear();
                for (Object row : rows) {
                    target.add((DynamicObject) row);
                }
            }
            return;
        }
        values.put(p.getName(), p.convert(value));
    }

    public String getString(String name) {
        return Values.toText(get(name));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    /**
     * The object in that field. On a flat query row, the selected sub-fields "name.x" (and the
     * id in "name") come back as one object.
     */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        DynamicObject sub = new DynamicObject(new DynamicObjectType(name));
        String prefix = name + ".";
        boolean found = false;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                sub.set(e.getKey().substring(prefix.length()), e.getValue());
                found = true;
            }
        }
        if (v == null && !found) {
            return null;
        }
        if (v != null && !sub.values.containsKey("id")) {
            sub.set("id", v);
        }
        return sub;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }

    /** The "id" value; 0L for an object not saved yet. */
    public Object getPkValue() {
        Object id = get("id");
        return id == null ? 0L : id;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }
}
