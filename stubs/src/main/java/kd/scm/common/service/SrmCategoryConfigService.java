// Stand-in for the supplier app's category-config service, reached through the service dispatcher.
package kd.scm.common.service;

/** Whether supplier access is configured per category: the setting "scm.categoryconfig" (default off). */
public class SrmCategoryConfigService {

    public static final String CATEGORY_CONFIG_PROPERTY = "scm.categoryconfig";

    public boolean isCategoryConfig() {
        return Boolean.parseBoolean(System.getProperty(CATEGORY_CONFIG_PROPERTY));
    }
}
