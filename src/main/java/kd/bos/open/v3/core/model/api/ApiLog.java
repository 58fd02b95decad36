/*
 * One API log entry: what was called and how it ended. The detail fields stay null, and out of
 * the written line, below the detail log level.
 */
package kd.bos.open.v3.core.model.api;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonInclude;

import kd.bos.open.v3.common.http.HttpMethod;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiLog {
    public long apiPk;
    public HttpMethod method;
    public String path;
    public String logLevel;
    public long startTime;
    public Integer status;
    public Long cost;
    public Map<String, Object> query;
    public Map<String, Object> pathValues;
    public Map<String, Object> headers;
    public Object body;
    public Object response;
}
