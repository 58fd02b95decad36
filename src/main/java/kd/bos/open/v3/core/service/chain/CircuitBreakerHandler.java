/*
 * Guards the next handler in the API invocation chain with flow limits. A gateway-wide check runs
 * first and rejects with 429 before any breaker is opened. Then, depending on configuration, up to
 * three named circuit breakers are begun for the tenant, the open application and the individual
 * API, keyed by resource ids built from the request context. The next handler runs while they are
 * open, and all three are closed in the finally block whether it returns or throws.
 */
package kd.bos.open.v3.core.service.chain;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.govern.GovernConfigs;
import kd.bos.limiter.GatewayLimiter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.circuitbreaker.CircuitbreakerFactory;
import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;
import kd.bos.openapi.common.util.ApiDataUtil;
import kd.bos.openapi.common.util.IOUtil;
import kd.bos.openapi.common.util.McConfigUtil;
import kd.bos.openapi.common.util.OpenSysParamUtil;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * <pre>
 * 断路器实现接口流量限制机制
 * 多租户 单个租户下流量控制
 * 开放应用流量限制 单个API流量限制
 * </pre>
 */
public class CircuitBreakerHandler implements ApiInvocationHandler {

    private static Log logger = LogFactory.getLog(CircuitBreakerHandler.class);

    /**
     * Next handler in the chain; the request is forwarded to it unchanged once the limit checks
     * and breakers are in place.
     */
    private ApiInvocationHandler apiInvocationHandler;

    public CircuitBreakerHandler(ApiInvocationHandler apiInvocationHandler) {
        this.apiInvocationHandler = apiInvocationHandler;
    }

    @Override
    public RestApiResponse<Object> execute(AbstractRestApi restApi, String relativePath, Map<String, Object> path, Map<String, Object> query, Object body, Map<String, Object> head) {
        // 流量限制检查
        checkGatewayLimit();
        // Declared outside the try so the finally block can reach whichever breakers were begun;
        // those whose limit is not enabled stay null.
        Circuitbreaker tenantBreaker = null;
        Circuitbreaker appBreaker = null;
        Circuitbreaker apiBreaker = null;
        try {
            RequestContext ctx = RequestContext.get();
            if (OpenSysParamUtil.needCheckTenantFlowLimit(ctx.getTenantId())) {
                tenantBreaker = newCircuitBreaker(ApiDataUtil.getTenantResLimitResId(ctx.getTenantId(), ctx.getAccountId()));
            }
            // The app and API breakers are switched on together by the global breaker setting,
            // independently of the tenant check above.
            if (needCheckAppOrApiFlowLimit()) {
                // 按照开放应用限制流量
                String appResId = ApiDataUtil.getThirdResLimitResId(ctx.getAccountId(), ctx.getApi3rdAppId());
                appBreaker = newCircuitBreaker(appResId);
                // 按照API限制流量
                String apiResId = ApiDataUtil.getRestApiResLimitResId(ctx.getAccountId(), String.valueOf(restApi.getResourcePk()));
                apiBreaker = newCircuitBreaker(apiResId);
            }
            // 执行链（其他handler）
            return apiInvocationHandler.execute(restApi, relativePath, path, query, body, head);
        } finally {
            IOUtil.closeQuietly(tenantBreaker);
            IOUtil.closeQuietly(appBreaker);
            IOUtil.closeQuietly(apiBreaker);
        }
    }

    private Circuitbreaker newCircuitBreaker(String resName) {
        // Each call begins a new breaker from the WebRequest/OpenApi group under the given
        // resource name; the caller owns it and must close it.
        return CircuitbreakerFactory.get("WebRequest","OpenApi")
                .withName(resName).begin();
    }

    /**
     * 网关流量限制
     */
    private void checkGatewayLimit() {
        if (needCheckGatewayFlowLimit() && !GatewayLimiter.isAllowed()) {
            throw new RestApiException("Too many request, Flow Limit is exceed.", HttpStatusCode.TOO_MANY_REQUESTS);
        }
    }

    private boolean needCheckGatewayFlowLimit() {
        // 网关请求上限未配置或不为正数时不做网关限流
        String gatewayFlowLimit = McConfigUtil.getPropertyByTenantWithDefault(RequestContext.get().getTenantId(),
                "limiter.apiGateway.maxCount", "-1");
        // Worked cases: the default -1 fails isDigits because of the minus sign, and 0 passes
        // isDigits but not the > 0 test, so both skip the gateway check; 200 enables it.
        return NumberUtils.isDigits(gatewayFlowLimit) && Integer.parseInt(gatewayFlowLimit) > 0;
    }

    private boolean needCheckAppOrApiFlowLimit() {
        return GovernConfigs.getBreakerEnable();
    }

}
