// Stand-in for the platform's metadata cache: entity types read from /metadata/<id>.json schemas.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;

/**
 * Schema: {"name": id, "fields": {"field": "kind", "entry": {...}}} or {"shares": otherId}.
 * Kinds: text, mltext, integer, decimal, date, boolean, combo:V1,V2, basedata:entity,
 * mulbasedata:entity, attachment; an object is an entry ("defaultrows": n gives new data n rows).
 * Every type gets "id", entry rows "seq". "mustinput": [fields] names the fields a save refuses to leave empty.
 */
public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    private EntityMetadataCache() {
    }

    /** The entity's type; KDBizException when it has no schema. */
    public static MainEntityType getDataEntityType(String entityId) {
        MainEntityType type = find(entityId);
        if (type == null) {
            throw new KDBizException("metadata not found: " + entityId);
        }
        return type;
    }

    /** The entity's type, or null when it has no schema (internal). */
    public static MainEntityType find(String entityId) {
        if (entityId == null || CACHE.containsKey(entityId)) {
            return CACHE.get(entityId);
        }
        String storeId = entityId;
        JSONObject schema = read(entityId);
        while (schema != null && schema.containsKey("shares")) {
            storeId = schema.getString("shares");
            schema = read(storeId);
        }
        MainEntityType type = null;
        if (schema != null) {
            type = new MainEntityType(entityId, storeId);
            addFields(type, schema.getJSONObject("fields"));
            if (schema.containsKey("mustinput")) {
                type.getMustInput().addAll(schema.getJSONArray("mustinput").toJavaList(String.class));
            }
        }
        CACHE.put(entityId, type);
        return type;
    }

    private static JSONObject read(String entityId) {
        // Entity types come from classpath JSON schemas here, unlike the platform, which loads
        // entity metadata from its own metadata store.
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityId + ".json")) {
            return in == null ? null
                    : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new KDBizException("metadata not readable: " + entityId);
        }
    }

    private static void addFields(EntityType type, JSONObject fields) {
        type.registerSimpleProperty(new LongProp("id"));
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String name = field.getKey();
            if (field.getValue() instanceof JSONObject) {
                EntryType rows = new EntryType(name);
                IntegerProp seq = new IntegerProp();
                seq.setName("seq");
                addFields(rows, (JSONObject) field.getValue());
                rows.registerSimpleProperty(seq);
                type.registerComplexProperty(new EntryProp(name, rows));
            } else if ("defaultrows".equals(name) && type instanceof EntryType) {
                ((EntryType) type).setDefaultRows(Integer.parseInt(field.getValue().toString()));
            } else if (!"id".equals(name)) {
                type.registerSimpleProperty(property(name, field.getValue().toString()));
            }
        }
    }

    private static DynamicProperty property(String name, String kind) {
        String arg = kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : "";
        DynamicProperty p;
        switch (kind.contains(":") ? kind.substring(0, kind.indexOf(':')) : kind) {
            case "text":
                p = new TextProp();
                break;
            case "mltext":
                p = new MuliLangTextProp();
                break;
            case "integer":
                p = new IntegerProp();
                break;
            case "decimal":
                p = new DecimalProp();
                break;
            case "date":
                p = new DateProp();
                break;
            case "boolean":
                p = new BooleanProp();
                break;
            case "combo":
                ComboProp combo = new ComboProp();
                for (String v : arg.isEmpty() ? new String[0] : arg.split(",")) {
                    combo.getComboItems().add(new ValueMapItem(v, new LocaleString(v)));
                }
                p = combo;
                break;
            case "basedata":
                BasedataProp ref = new BasedataProp();
                ref.setBaseEntityId(arg);
                p = ref;
                break;
            case "mulbasedata":
                return new MulBasedataProp(name, arg);
            case "attachment":
                return new AttachmentProp(name);
            default:
                throw new KDBizException("unknown field kind " + kind + " of " + name);
        }
        p.setName(name);
        return p;
    }
}
