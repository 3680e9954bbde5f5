// Stand-in for the platform's entry (detail table) row type.
package kd.bos.entity;

public class EntryType extends EntityType {
    private int defaultRows;

    public EntryType(String name) {
        super(name);
    }

    /** Rows a new bill's entry starts with (the form design's default row count). */
    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }
}
