/*
 * The API log: levels none, summary and detail. An entry is started before the call and written
 * after it as one JSON line to the log at info; detail adds the query, path values, headers, body
 * and response data.
 */
package kd.bos.open.v3.core.util;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;
import kd.bos.open.v3.core.model.api.ApiLog;

public class RestApiLogUtil {
    private static Log logger = LogFactory.getLog(RestApiLogUtil.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String DETAIL = "detail";

    public static boolean needRecordLog(String logLevel) {
        return !"none".equals(logLevel);
    }

    public static ApiLog startRecordLog(AbstractRestApi restApi, String relativePath, Map<String, Object> path, Map<String, Object> query, Object body, Map<String, Object> head, String logLevel, long startTime) {
        ApiLog log = new ApiLog();
        log.apiPk = restApi.getResourcePk();
        log.method = restApi.getMethod();
        log.path = relativePath;
        log.logLevel = logLevel;
        log.startTime = startTime;
        if (DETAIL.equals(logLevel)) {
            log.query = query;
            log.pathValues = path;
            log.headers = head;
            log.body = body;
        }
        return log;
    }

    public static void endRecordLog(ApiLog log, RestApiResponse<Object> response, long endTime) throws JsonProcessingException {
        if (log == null) {
            return;
        }
        log.cost = endTime - log.startTime;
        if (response != null) {
            log.status = response.getStatus();
            if (DETAIL.equals(log.logLevel)) {
                log.response = response.getData();
            }
        }
        logger.info(MAPPER.writeValueAsString(log));
    }
}
