package kd.scm.adm.service.guest;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Guest base data settings of the bills (adm_basedataconfig).
 */
public class AdmGuestBasedataService {

    /**
     * The bill's fields that pick guest base data: field key -> base data entity, from the
     * enabled rows of the audited configs of the bill.
     */
    public Map<String, String> queryPbdBasedataconfig(String billEntity) {
        Map<String, String> fields = new HashMap<>();
        QFilter filter = new QFilter("mainentity.number", "=", billEntity).and("billstatus", "=", "C")
                .and("entryentity.enable", "=", "1");
        for (DynamicObject row : QueryServiceHelper.query("adm_basedataconfig",
                "entryentity.guestbasedatano,entryentity.sourcebasedatano", new QFilter[]{filter})) {
            String key = row.getString("entryentity.guestbasedatano");
            if (StringUtils.isNotBlank(key)) {
                fields.put(key, row.getString("entryentity.sourcebasedatano"));
            }
        }
        return fields;
    }
}
