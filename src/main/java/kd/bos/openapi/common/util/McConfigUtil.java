/*
 * Settings per tenant: the system property <tenantId>.<key>, else <key>, else the default.
 */
package kd.bos.openapi.common.util;

public class McConfigUtil {

    public static String getPropertyByTenantWithDefault(String tenantId, String key, String defaultValue) {
        return System.getProperty(tenantId + "." + key, System.getProperty(key, defaultValue));
    }
}
