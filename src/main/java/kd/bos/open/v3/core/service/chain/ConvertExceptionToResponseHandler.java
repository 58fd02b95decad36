/*
 * Wraps the next handler so that any Throwable it raises is turned into a response by
 * RestApiUtil.buildResponse, using the request headers. Handlers wrapping this one therefore
 * receive a response object rather than an exception for failures raised below it.
 */
package kd.bos.open.v3.core.service.chain;

import java.util.Map;

import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;
import kd.bos.open.v3.core.model.cache.RestApiUtil;

/**
 * 异常转换为ResponseHandler
 * <p>
 *
 */
public class ConvertExceptionToResponseHandler implements ApiInvocationHandler {
    private ApiInvocationHandler apiInvocationHandler;

    public ConvertExceptionToResponseHandler(ApiInvocationHandler apiInvocationHandler) {
        this.apiInvocationHandler = apiInvocationHandler;
    }

    @Override
    public RestApiResponse<Object> execute(AbstractRestApi restApi, String relativePath, Map<String, Object> path, Map<String, Object> query, Object body, Map<String, Object> head) {
        try {
            return apiInvocationHandler.execute(restApi, relativePath, path, query, body, head);
        } catch (Throwable e) {
            return RestApiUtil.buildResponse(e, head);
        }
    }
}
