/*
 * Stand-in for the platform's business services behind the gateway: answers 200 with the path
 * values, the query and the body it was given.
 */
package kd.bos.demo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;

public class EchoRestApi extends AbstractRestApi {

    @Override
    public RestApiResponse<Object> invoke(Map<String, Object> path, Map<String, Object> query, Object body, Map<String, Object> head) {
        Map<String, Object> data = new LinkedHashMap<>(path);
        data.put("query", query);
        data.put("body", body);
        return new RestApiResponse<>(HttpStatusCode.OK, data, null);
    }
}
