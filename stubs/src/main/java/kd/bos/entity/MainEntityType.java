// Stand-in for the platform's main entity type: the entity with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private final String storeId;
    private final Set<String> mustInput = new LinkedHashSet<>();

    /** A type named name whose records are kept under storeId (the entity it shares). */
    public MainEntityType(String name, String storeId) {
        super(name);
        this.storeId = storeId;
    }

    /** The entity id whose records this type uses (internal). */
    public String getStoreId() {
        return storeId;
    }

    /** The fields a save refuses to leave empty (schema "mustinput"; internal). */
    public Set<String> getMustInput() {
        return mustInput;
    }

    /** This type by its name and every entry type (nested ones too) by its key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        addEntries(this, all);
        return all;
    }

    private static void addEntries(EntityType type, Map<String, EntityType> all) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                EntityType rows = ((EntryProp) p).getItemType();
                all.put(rows.getName(), rows);
                addEntries(rows, all);
            }
        }
    }

    /** An independent copy: properties registered on its entry types do not reach this one. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName(), storeId);
        copyInto(copy);
        copy.mustInput.addAll(mustInput);
        return copy;
    }
}
