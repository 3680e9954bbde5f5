// Stand-in for the shared record query helper: one record by up to four field/value pairs.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryRecordUtil {

    /**
     * Each pair whose field is non-null becomes an equality filter (a null value is compared as
     * null, so it matches no filled field). "queryOne" answers QueryServiceHelper.queryOne;
     * "queryOneOrder" answers the first row ordered by orderBy; null when nothing matches.
     */
    public static DynamicObject queryRecordSet(String entity, String selects, String f1, Object v1, String f2, Object v2,
            String f3, Object v3, String f4, Object v4, String unused, String queryType, String orderBy) {
        List<QFilter> filters = new ArrayList<>();
        String[] fields = {f1, f2, f3, f4};
        Object[] values = {v1, v2, v3, v4};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                filters.add(new QFilter(fields[i], "=", values[i]));
            }
        }
        QFilter[] array = filters.toArray(new QFilter[0]);
        if ("queryOneOrder".equals(queryType)) {
            DynamicObjectCollection rows = QueryServiceHelper.query(entity, selects, array, orderBy, 1);
            return rows == null || rows.isEmpty() ? null : rows.get(0);
        }
        return QueryServiceHelper.queryOne(entity, selects, array);
    }
}
