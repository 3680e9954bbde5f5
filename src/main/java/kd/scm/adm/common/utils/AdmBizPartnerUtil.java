package kd.scm.adm.common.utils;

import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.scm.common.util.BizPartnerUtil;

/**
 * Business partner filters of the supplier portal.
 */
public class AdmBizPartnerUtil {

    /**
     * "bizpartner" in the current user's business partners; with none, a filter no row meets.
     */
    public static QFilter assembleQFilterBizPartner() {
        Set<Long> ids = BizPartnerUtil.getBizPartnerIds();
        if (ids == null || ids.isEmpty()) {
            return new QFilter("bizpartner", "=", -1L);
        }
        return new QFilter("bizpartner", "in", ids);
    }
}
