/*
 * Stand-in for the platform's request context: who is calling, kept for the current thread.
 */
package kd.bos.context;

/**
 * One context per thread, created on first get; only its package can set or remove it.
 */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private String tenantId;
    private String accountId;
    private String api3rdAppId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    static void set(String tenantId, String accountId, String api3rdAppId) {
        RequestContext ctx = get();
        ctx.tenantId = tenantId;
        ctx.accountId = accountId;
        ctx.api3rdAppId = api3rdAppId;
    }

    static void remove() {
        CURRENT.remove();
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getApi3rdAppId() {
        return api3rdAppId;
    }
}
