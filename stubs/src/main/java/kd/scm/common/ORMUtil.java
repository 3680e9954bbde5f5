// Stand-in for the shared ORM helper: one record by equality on each given property.
package kd.scm.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORMUtil {

    /** The first row of entity whose properties equal the map's values; null when none. */
    public static DynamicObject queryOneByPro(String entity, String selects, Map<String, Object> props) {
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, Object> e : props.entrySet()) {
            filters.add(new QFilter(e.getKey(), "=", e.getValue()));
        }
        return QueryServiceHelper.queryOne(entity, selects, filters.toArray(new QFilter[0]));
    }
}
