// Stand-in for the platform's attachment view-state key.
package kd.bos.attachment.util;

/** Public fields so the key serializes to JSON as its parts. */
public class CacheKey {

    public final int row;
    public final int parentRow;
    public final String fieldKey;
    public final String pageId;
    public final String type;

    public CacheKey(int row, int parentRow, String fieldKey, String pageId, String type) {
        this.row = row;
        this.parentRow = parentRow;
        this.fieldKey = fieldKey;
        this.pageId = pageId;
        this.type = type;
    }
}
