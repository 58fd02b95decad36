/*
 * Open API switches read from the tenant's settings.
 */
package kd.bos.openapi.common.util;

public class OpenSysParamUtil {

    public static boolean needCheckTenantFlowLimit(String tenantId) {
        return Boolean.parseBoolean(McConfigUtil.getPropertyByTenantWithDefault(tenantId, "openapi.tenantFlowLimit.enable", "false"));
    }
}
