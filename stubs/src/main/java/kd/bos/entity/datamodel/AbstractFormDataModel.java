// Stand-in for the platform's form data model base.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
    /** Appends one entry row per row index of the setter, with its values. */
    public abstract void batchCreateNewEntryRow(String entryKey, TableValueSetter setter);
}
