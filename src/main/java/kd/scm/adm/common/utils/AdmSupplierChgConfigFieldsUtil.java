package kd.scm.adm.common.utils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The configured extra attachment fields of the supplier change (adm_supchgattachcfg, enabled
 * rows): the new attachment panel of the supplier change form ("newfield"), the panel of the
 * change bill that keeps the supplier's former attachments ("oldfield") and the change bill's
 * panel around them ("advconap").
 */
public class AdmSupplierChgConfigFieldsUtil {

    private static final String CONFIG = "adm_supchgattachcfg";

    /** The new attachment panels. */
    public static Set<String> getNewAttachFields() {
        Set<String> fields = new LinkedHashSet<>();
        for (DynamicObject row : rows()) {
            fields.add(row.getString("newfield"));
        }
        return fields;
    }

    /**
     * The pairs of panels: old -> new when oldAsKey, else new -> old.
     */
    public static Map<String, String> getChgAttachFieldsMap(boolean oldAsKey) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (DynamicObject row : rows()) {
            String newField = row.getString("newfield");
            String oldField = row.getString("oldfield");
            if (StringUtils.isNotBlank(oldField)) {
                fields.put(oldAsKey ? oldField : newField, oldAsKey ? newField : oldField);
            }
        }
        return fields;
    }

    /** New panel -> the panel around it on the change bill. */
    public static Map<String, String> getChgAttachAdvconapMap() {
        Map<String, String> panels = new LinkedHashMap<>();
        for (DynamicObject row : rows()) {
            if (StringUtils.isNotBlank(row.getString("advconap"))) {
                panels.put(row.getString("newfield"), row.getString("advconap"));
            }
        }
        return panels;
    }

    private static DynamicObjectCollection rows() {
        return QueryServiceHelper.query(CONFIG, "newfield,oldfield,advconap",
                new QFilter[]{new QFilter("enable", "=", "1").and("newfield", "!=", "")}, "id");
    }
}
