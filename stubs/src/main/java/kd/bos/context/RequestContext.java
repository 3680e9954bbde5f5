// Stand-in for the platform's request context: the current tenant, account, user and trace id.
package kd.bos.context;

import java.util.UUID;

/**
 * One process-wide instance with settable tenant, account and user ids and a random trace id fixed
 * when the class loads.
 */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private String tenantId = "tenant";
    private String accountId = "account";
    private String userId = "1";
    private String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTraceId() {
        return traceId;
    }
}
