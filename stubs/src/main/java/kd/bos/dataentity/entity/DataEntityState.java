// Stand-in for the platform's data entity state: paging state of entries, which nothing here reads.
package kd.bos.dataentity.entity;

public class DataEntityState {

    public void setEntryRowCount(String entryKey, int count) {
    }

    public void setEntryStartRowIndex(String entryKey, int index) {
    }

    public void setEntryPageSize(String entryKey, int size) {
    }
}
