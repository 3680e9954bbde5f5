// Stand-in for the platform's tenant management center: tenant config values in memory.
package kd.bos.portal.util;

import java.util.HashMap;
import java.util.Map;

public class LoginMCServiceUtil {

    private static final Map<String, String> DATA = new HashMap<>();

    /** The config value under the key, or null when unset. */
    public static synchronized String getMcData(String key) {
        return DATA.get(key);
    }

    /** Sets a config value (for the host and tests). */
    public static synchronized void setMcData(String key, String value) {
        DATA.put(key, value);
    }

    public static synchronized void reset() {
        DATA.clear();
    }
}
