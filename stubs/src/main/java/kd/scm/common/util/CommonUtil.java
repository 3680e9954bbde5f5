// Stand-in for the shared common helper: the tenant's domain URL.
package kd.scm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.url.UrlService;

public class CommonUtil {

    /** The current tenant's domain context URL without its trailing slashes. */
    public static String getDomainUrlWidthouSlash() {
        String url = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantId());
        if (url == null) {
            return "";
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
