package kd.scm.adm.service.guest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Guest base data of a bill field: its setting in adm_basedataconfig and pages of the stored
 * base data it names.
 */
public class GuestBaseDataUtil {

    private static final String RES = "scm-adm-service";

    private static final String COLUMN_PREFIX = "basedata_";

    /**
     * One page of the configured base data of the bill field: the config's selects of the enabled,
     * audited records (where the entity has those fields) meeting the search.
     *
     * @param params "startrowindex" and "pagerows" the page; "searchtext" with "searchfields", a
     *               list of maps whose "fieldName" (a name or a list, "basedata_" prefix allowed)
     *               names the fields searched (like, any of them)
     */
    public static Result query(String bill, String guestbasedataid, Map<String, Object> params) {
        Result result = queryBaseDataConfig(bill, guestbasedataid, new Result());
        if (!result.success) {
            return result;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(result.baseDataEntity);
        List<QFilter> filters = new ArrayList<>();
        if (type.getProperty("enable") != null) {
            filters.add(new QFilter("enable", "=", "1"));
        }
        if (type.getProperty("status") != null) {
            filters.add(new QFilter("status", "=", "C"));
        }
        QFilter search = searchFilter(params.get("searchtext"), params.get("searchfields"));
        if (search != null) {
            filters.add(search);
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(result.baseDataEntity, result.querySelects,
                filters.toArray(new QFilter[0]), "id");
        int start = params.get("startrowindex") == null ? 0 : Integer.parseInt(params.get("startrowindex").toString());
        int pageRows = params.get("pagerows") == null ? 0 : Integer.parseInt(params.get("pagerows").toString());
        int end = pageRows > 0 ? Math.min(rows.size(), start + pageRows) : rows.size();
        result.datas = new DynamicObjectCollection();
        for (int i = start; i < end; i++) {
            result.datas.add(rows.get(i));
        }
        result.rowcount = rows.size();
        return result;
    }

    /**
     * Fills result from the enabled config row of the field in the audited config of the bill:
     * the base data entity and its selects ("id" first when missing); success false and a message
     * without one.
     */
    public static Result queryBaseDataConfig(String bill, String guestbasedataid, Result result) {
        QFilter filter = new QFilter("mainentity.number", "=", bill).and("billstatus", "=", "C")
                .and("entryentity.guestbasedatano", "=", guestbasedataid).and("entryentity.enable", "=", "1");
        DynamicObject config = QueryServiceHelper.queryOne("adm_basedataconfig",
                "entryentity.sourcebasedatano,entryentity.selects", new QFilter[]{filter});
        if (config == null || StringUtils.isBlank(config.getString("entryentity.sourcebasedatano"))) {
            result.success = false;
            result.message = ResManager.loadResFormat("单据%1的字段%2没有已审核且启用的基础资料配置。",
                    "GuestBaseDataUtil_0", RES, bill, guestbasedataid);
            return result;
        }
        Set<String> selects = new LinkedHashSet<>();
        selects.add("id");
        String configSelects = config.getString("entryentity.selects");
        for (String select : (configSelects == null ? "" : configSelects).split(",")) {
            if (StringUtils.isNotBlank(select)) {
                selects.add(select.trim());
            }
        }
        result.baseDataEntity = config.getString("entryentity.sourcebasedatano");
        result.querySelects = String.join(",", selects);
        result.success = true;
        return result;
    }

    private static QFilter searchFilter(Object text, Object searchFields) {
        if (!StringUtils.isNotBlank(text) || !(searchFields instanceof Collection)) {
            return null;
        }
        QFilter filter = null;
        for (Object field : (Collection<?>) searchFields) {
            Object names = field instanceof Map ? ((Map<?, ?>) field).get("fieldName") : null;
            for (Object name : names instanceof Collection ? (Collection<?>) names : Collections.singleton(names)) {
                if (!StringUtils.isNotBlank(name)) {
                    continue;
                }
                String key = name.toString().startsWith(COLUMN_PREFIX)
                        ? name.toString().substring(COLUMN_PREFIX.length()) : name.toString();
                QFilter like = new QFilter(key, "like", "%" + text.toString().trim() + "%");
                filter = filter == null ? like : filter.or(like);
            }
        }
        return filter;
    }

    /**
     * What a query or config read found.
     */
    public static class Result {

        private boolean success;

        private String message;

        private DynamicObjectCollection datas;

        private int rowcount;

        private String querySelects;

        /** The base data entity configured for the field. */
        private String baseDataEntity;

        public boolean getSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        /** The rows of the page, each with the selected fields. */
        public DynamicObjectCollection getDatas() {
            return datas;
        }

        /** All rows meeting the query, over every page. */
        public int getRowcount() {
            return rowcount;
        }

        /** The selects, comma-separated, "id" first. */
        public String getQuerySelects() {
            return querySelects;
        }
    }
}
