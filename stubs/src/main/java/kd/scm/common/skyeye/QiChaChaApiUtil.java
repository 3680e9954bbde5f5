// Stand-in for the shared company verification: checks a name and credit code against the company register.
package kd.scm.common.skyeye;

import kd.scm.common.cloudkingdee.CloudDataUtils;
import kd.scm.common.cloudkingdee.CompanyInfo;

public class QiChaChaApiUtil {

    /** True when the register knows the company and its credit code is creditNo. */
    public static boolean verifySupplier(String name, String creditNo) {
        CompanyInfo info = CloudDataUtils.getCompanyInfo(name);
        return info != null && creditNo != null && creditNo.trim().equals(info.getSocialCreditCode());
    }
}
