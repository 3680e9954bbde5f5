// Stand-in for the platform's form data model: one data object of the form's type; setValue fires propertyChanged.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormDataModel extends AbstractFormDataModel {
    private final FormView view;
    private MainEntityType type;
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormDataModel(FormView view, MainEntityType type) {
        this.view = view;
        setEntityType(type);
    }

    /** Switches to another entity type, with new data of it. */
    public void setEntityType(MainEntityType type) {
        this.type = type;
        createNewData();
    }

    public void createNewData() {
        data = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            for (int i = 0; p instanceof EntryProp && i < ((EntryProp) p).getItemType().getDefaultRows(); i++) {
                data.getDynamicObjectCollection(p.getName()).addNew();
            }
        }
        dataChanged = false;
    }

    /** Loads the stored record with that pk; false (data unchanged) when there is none. */
    public boolean load(Object pk) {
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(pk, type.getName());
        if (loaded == null) {
            return false;
        }
        data = loaded;
        dataChanged = false;
        return true;
    }

    /** The entity or entry type that holds the field key, or null. */
    public static IDataEntityType findOwner(IDataEntityType type, String key) {
        if (type.getProperties().get(key) != null) {
            return type;
        }
        EntryProp entry = findEntry(type, key);
        return entry == null ? null : entry.getItemType();
    }

    /** The entry property whose rows hold the field key, or null. */
    private static EntryProp findEntry(IDataEntityType type, String key) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperties().get(key) != null) {
                return (EntryProp) p;
            }
        }
        return null;
    }

    private boolean isEntryField(String key) {
        return type.getProperties().get(key) == null && findEntry(type, key) != null;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // This stub ignores includeEntry and returns the same single object, entry rows and all,
        // either way. In the platform the flag decides whether the entry rows are included in the
        // returned data.
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** An entry field answers its value on the entry's current row. */
    @Override
    public Object getValue(String key) {
        if (isEntryField(key)) {
            return getValue(key, getEntryCurrentRowIndex(findEntry(type, key).getName()));
        }
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        EntryProp entry = findEntry(type, key);
        if (entry == null || type.getProperties().get(key) != null) {
            return data.get(key);
        }
        return getEntryRowEntity(entry.getName(), row).get(key);
    }

    /** An entry field is set on the entry's current row. */
    @Override
    public void setValue(String key, Object value) {
        if (isEntryField(key)) {
            setValue(key, value, getEntryCurrentRowIndex(findEntry(type, key).getName()));
            return;
        }
        change(data, key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        EntryProp entry = findEntry(type, key);
        if (entry == null || type.getProperties().get(key) != null) {
            change(data, key, value, row);
        } else {
            change(getEntryRowEntity(entry.getName(), row), key, value, row);
        }
    }

    /** Sets the value (a text field set to null keeps ""); nothing fires when it is unchanged. */
    private void change(DynamicObject target, String key, Object value, int row) {
        Object old = target.get(key);
        IDataEntityType owner = findOwner(type, key);
        IDataEntityProperty prop = owner == null ? null : owner.getProperties().get(key);
        target.set(key, value == null && prop instanceof TextProp ? "" : value);
        if (Objects.equals(old, target.get(key))) {
            return;
        }
        dataChanged = true;
        if (initDepth > 0) {
            return;
        }
        if (prop == null) {
            TextProp text = new TextProp();
            text.setName(key);
            prop = text;
        }
        Object now = target.get(key);
        if (prop instanceof MuliLangTextProp) {
            old = locale(key, old);
            now = locale(key, now);
        }
        view.firePropertyChanged(new PropertyChangedArgs(prop, new ChangeData[] {new ChangeData(row, old, now)}));
    }

    /** A multi-language value as the change set carries it: one row holding the text under the field's name. */
    private static LocaleDynamicObjectCollection locale(String key, Object text) {
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection();
        if (text != null) {
            rows.addNew().set(key, text);
        }
        return rows;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** Host: the entry row the user is on (a row click sets it too). */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Map<String, Object> values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            values.forEach(row::set);
        }
        dataChanged = true;
    }
}
