/*
 * One API definition from openapi.json: the class that serves it ("class"), its resource pk, HTTP
 * method, path template, log level and the third-party apps granted it. The end of the call chain
 * calls invoke.
 */
package kd.bos.open.v3.core.model.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import kd.bos.open.v3.common.http.HttpMethod;
import kd.bos.open.v3.common.http.RestApiResponse;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "class")
public abstract class AbstractRestApi {
    private long resourcePk;
    private HttpMethod method;
    private String path;
    private String logLevel;
    private List<String> appIds = new ArrayList<>();

    public long getResourcePk() {
        return resourcePk;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    public abstract RestApiResponse<Object> invoke(Map<String, Object> path, Map<String, Object> query, Object body, Map<String, Object> head);
}
