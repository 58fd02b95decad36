/*
 * Open API v3 checks: a third-party app may call only the APIs whose definition grants it.
 */
package kd.bos.openapi.common.spi;

import kd.bos.context.RequestContext;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.core.model.api.AbstractRestApi;
import kd.bos.open.v3.core.model.cache.RestApiUtil;

public class OpenApiV3Service {

    public void checkThirdAppAuthorization(long apiPk) {
        String appId = RequestContext.get().getApi3rdAppId();
        AbstractRestApi restApi = RestApiUtil.getRestApiByPk(apiPk);
        if (restApi == null || !restApi.getAppIds().contains(appId)) {
            throw new RestApiException("App " + appId + " is not granted API " + apiPk, HttpStatusCode.FORBIDDEN);
        }
    }
}
