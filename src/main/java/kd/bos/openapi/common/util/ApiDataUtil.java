/*
 * Resource names of the flow limit circuit breakers, distinct for tenant, app and API.
 */
package kd.bos.openapi.common.util;

public class ApiDataUtil {

    public static String getTenantResLimitResId(String tenantId, String accountId) {
        return "openapi_tenant_" + tenantId + "_" + accountId;
    }

    public static String getThirdResLimitResId(String accountId, String appId) {
        return "openapi_app_" + accountId + "_" + appId;
    }

    public static String getRestApiResLimitResId(String accountId, String apiPk) {
        return "openapi_api_" + accountId + "_" + apiPk;
    }
}
