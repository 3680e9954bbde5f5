// Stand-in for the platform's URL service: the domain from a setting, image URLs under it.
package kd.bos.url;

public class UrlService {

    private static String domainUrl;

    /**
     * The domain context URL without a trailing slash: the one set here, else the system
     * property "domain.url", else "http://localhost:8080/ierp". One domain serves every tenant.
     */
    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        String url = domainUrl != null ? domainUrl : System.getProperty("domain.url", "http://localhost:8080/ierp");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The full URL of a stored image: domain + "/" + path. */
    public static String getImageFullUrl(String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        return getDomainContextUrlByTenantCode(null) + "/" + relative;
    }

    /** Sets the domain URL (for the host and tests). */
    public static void setDomainUrl(String url) {
        domainUrl = url;
    }

    /** Back to the system property or the default. */
    public static void reset() {
        domainUrl = null;
    }
}
