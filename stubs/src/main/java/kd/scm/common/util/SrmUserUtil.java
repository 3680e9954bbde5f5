// Stand-in for the shared supplier-user helper: a portal account's user and registration ids.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmUserUtil {

    /**
     * For the account (srm_user number or e-mail) that is audited (status C) and enabled: "user" is
     * its srm_user id and "enterprise" the id of the registration (srm_supplierreg) named as its
     * enterprise. Empty map when no such account; no "enterprise" when no such registration.
     */
    public static Map<String, Long> getAvailableSrmRegSupplierData(String number) {
        Map<String, Long> data = new HashMap<>();
        if (number == null || number.isEmpty()) {
            return data;
        }
        QFilter filter = new QFilter("number", "=", number).or(new QFilter("email", "=", number))
                .and(new QFilter("status", "=", "C")).and(new QFilter("enable", "=", "1"));
        DynamicObjectCollection users = QueryServiceHelper.query("srm_user", "id,enterprise",
                new QFilter[]{filter}, "id");
        if (users.isEmpty()) {
            return data;
        }
        DynamicObject user = users.get(users.size() - 1);
        data.put("user", user.getLong("id"));
        String enterprise = user.getString("enterprise");
        if (enterprise != null && !enterprise.isEmpty()) {
            DynamicObject reg = QueryServiceHelper.queryOne("srm_supplierreg", "id",
                    new QFilter[]{new QFilter("name", "=", enterprise)});
            if (reg != null) {
                data.put("enterprise", reg.getLong("id"));
            }
        }
        return data;
    }
}
