// Stand-in for the shared API-config helper: answers whether the old message (e-mail) channel is configured.
package kd.scm.common.util;

public class ApiConfigUtil {

    /** System property; e-mail goes out through the old channel unless it is "false". */
    public static final String OLD_MSG_PROPERTY = "scm.oldmsgconfig";

    public static boolean hasOldMsgConfig() {
        return !"false".equalsIgnoreCase(System.getProperty(OLD_MSG_PROPERTY));
    }
}
