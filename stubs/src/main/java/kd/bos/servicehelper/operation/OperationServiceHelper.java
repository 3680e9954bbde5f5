// Stand-in for the platform's operation service: save, status changes and delete on the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

/**
 * "save" stores, or fails when a field of the schema's "mustinput" is empty; "submit" sets the bill status (billstatus, or status where the type has no
 * billstatus) and auditstatus B, "audit" C, "unaudit"/"unsubmit"/"withdraw" A (each where the type
 * has the field) and stores; "delete" deletes; "enable"/"disable" set enable
 * and store. Other keys succeed without a change.
 */
public final class OperationServiceHelper {
    private static final List<String> EXECUTED = new ArrayList<>();

    private OperationServiceHelper() {
    }

    /** objects are DynamicObjects or pks of entityId records. */
    public static OperationResult executeOperate(String opKey, String entityId, Object[] objects,
            OperateOption option) {
        List<String> errors = new ArrayList<>();
        for (Object o : objects) {
            DynamicObject obj = o instanceof DynamicObject ? (DynamicObject) o : DataStore.find(entityId, o);
            if (obj == null) {
                errors.add("record not found: " + entityId + " " + o);
                continue;
            }
            EXECUTED.add(opKey + " " + entityId + " " + obj.getPkValue());
            switch (opKey) {
                case "save":
                    String empty = emptyMustInput(obj);
                    if (empty != null) {
                        errors.add(empty + " must be filled in");
                        break;
                    }
                    DataStore.save(obj);
                    break;
                case "submit":
                    setAndSave(obj, "B", billStatus(obj), "auditstatus");
                    break;
                case "audit":
                    setAndSave(obj, "C", billStatus(obj), "auditstatus");
                    break;
                case "unaudit":
                case "unsubmit":
                case "withdraw":
                    setAndSave(obj, "A", billStatus(obj), "auditstatus");
                    break;
                case "enable":
                    setAndSave(obj, "1", "enable");
                    break;
                case "disable":
                    setAndSave(obj, "0", "enable");
                    break;
                case "delete":
                    DataStore.delete(entityId, obj.getPkValue());
                    break;
                default:
                    break;
            }
        }
        return new OperationResult(errors.isEmpty(), errors);
    }

    /** Every operation run on a record, as "opKey entityId pk", in order. */
    public static List<String> getExecuted() {
        return EXECUTED;
    }

    public static void reset() {
        EXECUTED.clear();
    }

    /** The first of the type's "mustinput" fields that obj leaves empty, else null. */
    private static String emptyMustInput(DynamicObject obj) {
        MainEntityType type = EntityMetadataCache.find(obj.getDynamicObjectType().getName());
        for (String field : type == null ? Set.<String>of() : type.getMustInput()) {
            Object v = obj.get(field);
            if (v == null || v.toString().trim().isEmpty()) {
                return field;
            }
        }
        return null;
    }

    /** The type's bill-status field: billstatus, or status where it has none. */
    private static String billStatus(DynamicObject obj) {
        return obj.getDynamicObjectType().getProperty("billstatus") != null ? "billstatus" : "status";
    }

    private static void setAndSave(DynamicObject obj, String value, String... fields) {
        for (String field : fields) {
            if (obj.getDynamicObjectType().getProperty(field) != null) {
                obj.set(field, value);
            }
        }
        DataStore.save(obj);
    }
}
