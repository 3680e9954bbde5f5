// Stand-in for the shared supplier life-cycle helper: the setting and the open aptitude bills.
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;

public class SupplierLifeCycleManagerUtil {

    /** System property: "true" turns supplier life-cycle management on. */
    public static final String LIFE_CYCLE_PROPERTY = "scm.suplifecycle";

    public static boolean isEnableSupplierLifeCycleManager() {
        return Boolean.parseBoolean(System.getProperty(LIFE_CYCLE_PROPERTY));
    }

    /**
     * Whether an aptitude bill (srm_aptitude) of the supplier with this name and credit code is not
     * yet audited. False when either is blank.
     */
    public static boolean hasUncompletedSrmAptitudeBill(String name, String creditNo) {
        if (name == null || name.trim().isEmpty() || creditNo == null || creditNo.trim().isEmpty()) {
            return false;
        }
        QFilter filter = new QFilter("supplier.name", "=", name.trim())
                .and(new QFilter("supplier.societycreditcode", "=", creditNo.trim()))
                .and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getVal()));
        return QueryServiceHelper.exists("srm_aptitude", new QFilter[]{filter});
    }
}
