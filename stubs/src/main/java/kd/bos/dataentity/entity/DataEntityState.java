// Stand-in for the platform's data entity state: paging state of entries, kept per entry key.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DataEntityState {

    private final Map<String, int[]> entries = new HashMap<>();

    private int[] of(String entryKey) {
        return entries.computeIfAbsent(entryKey, k -> new int[3]);
    }

    public void setEntryRowCount(String entryKey, int count) {
        of(entryKey)[0] = count;
    }

    public int getEntryRowCount(String entryKey) {
        return of(entryKey)[0];
    }

    public void setEntryStartRowIndex(String entryKey, int index) {
        of(entryKey)[1] = index;
    }

    public int getEntryStartRowIndex(String entryKey) {
        return of(entryKey)[1];
    }

    public void setEntryPageSize(String entryKey, int size) {
        of(entryKey)[2] = size;
    }

    public int getEntryPageSize(String entryKey) {
        return of(entryKey)[2];
    }
}
