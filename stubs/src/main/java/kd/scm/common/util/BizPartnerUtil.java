// Stand-in for the shared business-partner helper: the current user's partners and suppliers from the store.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Relation used: a supplier user row pur_supuser (user -> bos_user, bizpartner -> bd_bizpartner)
 * ties the current user (RequestContext user id) to business partners; the user's suppliers are
 * the bd_supplier records whose bizpartner is one of them.
 */
public class BizPartnerUtil {

    /** Ids of the business partners of the current user; empty when none. */
    public static Set<Long> getBizPartnerIds() {
        Set<Long> ids = new LinkedHashSet<>();
        String userId = RequestContext.get().getUserId();
        if (userId == null || userId.isEmpty()) {
            return ids;
        }
        for (DynamicObject row : QueryServiceHelper.query("pur_supuser", "bizpartner",
                new QFilter[]{new QFilter("user", "=", Long.parseLong(userId))})) {
            long id = row.getLong("bizpartner");
            if (id != 0L) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Ids of the suppliers (bd_supplier) of the current user's business partners, by id. */
    public static List<Long> getSupplierByUserOfBizPartner() {
        List<Long> ids = new ArrayList<>();
        Set<Long> partners = getBizPartnerIds();
        if (partners.isEmpty()) {
            return ids;
        }
        for (DynamicObject row : QueryServiceHelper.query("bd_supplier", "id",
                new QFilter[]{new QFilter("bizpartner", "in", new ArrayList<>(partners))}, "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /** The current user's first supplier id, 0 when the user has none. */
    public static Long getCurSupplierId() {
        List<Long> ids = getSupplierByUserOfBizPartner();
        return ids.isEmpty() ? 0L : ids.get(0);
    }
}
