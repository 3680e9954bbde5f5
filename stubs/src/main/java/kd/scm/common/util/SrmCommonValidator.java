// Stand-in for the shared SRM validators: checks on a supplier registration before it goes on.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmCommonValidator {

    /**
     * A registration needs its name and credit code (societycreditcode), and neither may be used
     * by another record of its entity. "succed" and, on failure, "message".
     */
    public static Map<String, Object> supRegValidator(ExtendedDataEntity entity) {
        DynamicObject obj = entity.getDataEntity();
        String entityId = obj.getDynamicObjectType().getName();
        StringBuilder sb = new StringBuilder();
        for (String field : new String[]{"name", "societycreditcode"}) {
            DynamicProperty prop = obj.getDynamicObjectType().getProperty(field);
            if (prop == null) {
                continue;
            }
            String value = obj.getString(field);
            String label = prop.getDisplayName() == null ? field : prop.getDisplayName().getLocaleValue();
            if (value == null || value.trim().isEmpty()) {
                sb.append(ResManager.loadResFormat("%1不能为空。", "SrmCommonValidator_0", "scm-common", label));
            } else if (QueryServiceHelper.exists(entityId, new QFilter[]{new QFilter(field, "=", value)
                    .and(new QFilter("id", "!=", obj.getPkValue()))})) {
                sb.append(ResManager.loadResFormat("%1 %2 已注册。", "SrmCommonValidator_1", "scm-common", label, value));
            }
        }
        return result(sb);
    }

    /**
     * Each row of the aptitude entry (entry_aptitude, when the entity has it) needs its aptitude
     * type (aptitudetype) and certificate number (aptitudeno). "succed" and, on failure, "message".
     */
    public static Map<String, Object> aptitudeMustInputValidate(ExtendedDataEntity entity) {
        DynamicObject obj = entity.getDataEntity();
        StringBuilder sb = new StringBuilder();
        if (obj.getDynamicObjectType().getProperty("entry_aptitude") != null) {
            int i = 1;
            for (DynamicObject row : obj.getDynamicObjectCollection("entry_aptitude")) {
                String no = row.getString("aptitudeno");
                if (row.getDynamicObject("aptitudetype") == null || no == null || no.trim().isEmpty()) {
                    sb.append(ResManager.loadResFormat("资质信息第%1行：资质类型和证书编号必须填写。",
                            "SrmCommonValidator_2", "scm-common", i));
                }
                i++;
            }
        }
        return result(sb);
    }

    private static Map<String, Object> result(StringBuilder sb) {
        Map<String, Object> map = new HashMap<>();
        map.put("succed", sb.length() == 0);
        map.put("message", sb.toString());
        return map;
    }
}
