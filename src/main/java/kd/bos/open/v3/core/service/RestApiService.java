/*
 * The "dispatch" service: finds the API for the method and path (404 when none) and runs it
 * through the handler chain, outermost first: statistics, exception to response, flow limits,
 * third-party app permission (for calls by a third-party app), idempotency, then the API itself.
 */
package kd.bos.open.v3.core.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpMethod;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;
import kd.bos.open.v3.core.model.cache.RestApiUtil;
import kd.bos.open.v3.core.service.chain.ApiInvocationHandler;
import kd.bos.open.v3.core.service.chain.CircuitBreakerHandler;
import kd.bos.open.v3.core.service.chain.ConvertExceptionToResponseHandler;
import kd.bos.open.v3.core.service.chain.PreventDuplicationHandler;
import kd.bos.open.v3.core.service.chain.StatisticsHandler;
import kd.bos.open.v3.core.service.chain.ThirdAppPermissionHandler;

public class RestApiService {

    public RestApiResponse<Object> dispatch(HttpMethod method, String path, Map<String, Object> query, Object body, Map<String, Object> head, boolean thirdAppCall) {
        Map<String, Object> pathValues = new HashMap<>();
        AbstractRestApi restApi = RestApiUtil.getRestApi(method, path, pathValues);
        if (restApi == null) {
            throw new RestApiException("No API for " + method + " " + path, HttpStatusCode.NOT_FOUND);
        }
        ApiInvocationHandler handler = new PreventDuplicationHandler((api, relativePath, p, q, b, h) -> api.invoke(p, q, b, h));
        if (thirdAppCall) {
            handler = new ThirdAppPermissionHandler(handler);
        }
        handler = new StatisticsHandler(new ConvertExceptionToResponseHandler(new CircuitBreakerHandler(handler)));
        return handler.execute(restApi, path, pathValues, query, body, head);
    }
}
