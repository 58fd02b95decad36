/*
 * Checks that the calling third-party application is authorized for the API, identified by its
 * resource primary key, then forwards the request unchanged to the next handler. The check runs
 * first, so the next handler is reached only if the authorization check returns normally.
 */
package kd.bos.open.v3.core.service.chain;

import java.util.Map;

import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;

/**
 * <pre>
 * 检查第三方应用是否包含API权限
 * </pre>
 */
public class ThirdAppPermissionHandler implements ApiInvocationHandler {

    private ApiInvocationHandler apiInvocationHandler;

    public ThirdAppPermissionHandler(ApiInvocationHandler apiInvocationHandler) {
        this.apiInvocationHandler = apiInvocationHandler;
    }

    @Override
    public RestApiResponse<Object> execute(AbstractRestApi restApi, String relativePath, Map<String, Object> path, Map<String, Object> query, Object body, Map<String, Object> head) {
        OpenApiDataServiceFactory.getOpenApiV3Service().checkThirdAppAuthorization(restApi.getResourcePk());
        return apiInvocationHandler.execute(restApi, relativePath, path, query, body, head);
    }
}
