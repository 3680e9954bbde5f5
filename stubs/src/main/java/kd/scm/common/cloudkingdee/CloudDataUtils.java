// Stand-in for the shared company-information lookup: an in-memory register keyed by company name (no outside service).
package kd.scm.common.cloudkingdee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudDataUtils {

    private static final Map<String, CompanyInfo> COMPANIES = new ConcurrentHashMap<>();

    /** Host/test: registers a company's credit code under its name. */
    public static void register(String name, String socialCreditCode) {
        COMPANIES.put(name.trim(), new CompanyInfo(socialCreditCode));
    }

    /** Host/test: forgets every registered company. */
    public static void reset() {
        COMPANIES.clear();
    }

    /** The registered company with this name; null when unknown or blank. */
    public static CompanyInfo getCompanyInfo(String name) {
        return name == null || name.trim().isEmpty() ? null : COMPANIES.get(name.trim());
    }
}
