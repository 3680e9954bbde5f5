// Stand-in for the platform's attachment service: attachment maps per (form, pk, field) in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class AttachmentServiceHelper {

    private static final Map<String, List<Map<String, Object>>> STORE = new HashMap<>();

    /** Entities that share records (schema "shares") share their attachments. */
    private static String key(String formId, Object pk, String field) {
        MainEntityType type = EntityMetadataCache.find(formId);
        return (type == null ? formId : type.getStoreId()) + "|" + pk + "|" + field;
    }

    /** Copies of the attachments (uid, name, url, size, type, ...) stored for the field; empty when none. */
    public static synchronized List<Map<String, Object>> getAttachments(String formId, Object pk, String field) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> att : STORE.getOrDefault(key(formId, pk, field), List.of())) {
            result.add(new HashMap<>(att));
        }
        return result;
    }

    /**
     * Saves the temporary uploads given per field (field key -> list of attachment maps; a temporary
     * upload's url is the temp-file service's, with a configKey) under the record, each with the
     * stored url /files/<uid>; other items are already stored files and are skipped. Answers one
     * row per saved attachment, with the map's keys as properties.
     */
    @SuppressWarnings("unchecked")
    public static synchronized DynamicObjectCollection saveTempAttachments(String formId, Object pk, String appId,
            Map<String, Object> attachments) {
        DynamicObjectCollection saved = new DynamicObjectCollection(new DynamicObjectType("bd_attachment"));
        for (Map.Entry<String, Object> entry : attachments.entrySet()) {
            if (!(entry.getValue() instanceof Collection)) {
                continue;
            }
            for (Object item : (Collection<Object>) entry.getValue()) {
                Map<String, Object> att = new HashMap<>((Map<String, Object>) item);
                if (!String.valueOf(att.get("url")).contains("configKey")) {
                    continue;
                }
                att.put("url", "/files/" + att.get("uid"));
                addAttachments(formId, pk, entry.getKey(), List.of(att));
                DynamicObject row = saved.addNew();
                att.forEach(row::set);
            }
        }
        return saved;
    }

    /** Adds stored files (copies of another record's) to the record's field; one with the uid of a stored one replaces it. */
    public static synchronized void addAttachments(String formId, Object pk, String field, List<Map<String, Object>> atts) {
        List<Map<String, Object>> stored = STORE.computeIfAbsent(key(formId, pk, field), k -> new ArrayList<>());
        for (Map<String, Object> item : atts) {
            Map<String, Object> att = new HashMap<>(item);
            stored.removeIf(old -> att.get("uid") != null && Objects.equals(old.get("uid"), att.get("uid")));
            stored.add(att);
        }
    }

    public static synchronized void reset() {
        STORE.clear();
    }
}
