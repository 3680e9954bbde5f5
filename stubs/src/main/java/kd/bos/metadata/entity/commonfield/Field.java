// Stand-in for the platform's field design metadata: the common part of every field (id, key).
package kd.bos.metadata.entity.commonfield;

import java.util.HashMap;
import java.util.Map;

public abstract class Field {

    private String id;
    private String key;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The kind of the field as a grid column names it: text, combo, basedata. */
    public abstract String getType();

    /** The field's part of a column's metadata. */
    public Map<String, Object> createEditor() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", getType());
        map.put("fieldId", id);
        map.put("fieldKey", key);
        return map;
    }
}
