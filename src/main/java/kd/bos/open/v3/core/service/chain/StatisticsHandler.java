/*
 * Measures and records each API call around the next handler. Before the call it resolves the
 * API's log level and, when that level requires it, starts an API log entry; a histogram timer
 * measures the total cost. After the call, in a finally block, it stops the timer, records call
 * statistics and closes the log entry, so these run whether the next handler returns or throws.
 */
package kd.bos.open.v3.core.service.chain;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.sdk.KDHistogram;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;
import kd.bos.open.v3.core.model.api.ApiLog;
import kd.bos.open.v3.core.service.statistics.StatisticsUtil;
import kd.bos.open.v3.core.util.RestApiLogUtil;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;

/**
 * 请求统计（次数、流量）及请求数据记录
 * <p>
 *
 */
public class StatisticsHandler implements ApiInvocationHandler {

    private ApiInvocationHandler apiInvocationHandler;
    private static Log logger = LogFactory.getLog(StatisticsHandler.class);

    public StatisticsHandler(ApiInvocationHandler apiInvocationHandler) {
        this.apiInvocationHandler = apiInvocationHandler;
    }

    /**
     * 接口调用总耗时分布
     */
    public static final KDHistogram totalCostCountKDHistogram = KDHistogram.build("rest_api_total_cost", "rest_api_total_cost",
            new double[]{0.5, 1, 5, 10, 30, 60});


    @Override
    public RestApiResponse<Object> execute(AbstractRestApi restApi, String relativePath, Map<String, Object> path, Map<String, Object> query, Object body, Map<String, Object> head) {
        // Stays null if the next handler throws, and is then passed as null to the statistics and
        // log recorders.
        RestApiResponse<Object> response = null;
        long startTime = System.currentTimeMillis();
        ApiLog log = null;
        String logLevel = getLogLevel(restApi.getLogLevel());
        if (RestApiLogUtil.needRecordLog(logLevel)) {
            log = RestApiLogUtil.startRecordLog(restApi, relativePath, path, query, body, head, logLevel, startTime);
        }
        KDHistogram.Timer timer = totalCostCountKDHistogram.startTimer();
        try {
            response = apiInvocationHandler.execute(restApi, relativePath, path, query, body, head);
            return response;
        } finally {
            timer.observeDuration();
            long endTime = System.currentTimeMillis();
            StatisticsUtil.record(restApi, response, startTime, endTime);
            try {
                // Failures while closing the log are only logged, so they cannot replace the
                // handler's response or its exception.
                RestApiLogUtil.endRecordLog(log, response, endTime);
            } catch (Throwable t) {
                logger.error("An exception occurred while recording API v3 logs.", t);
            }
        }
    }

    private static String getLogLevel(String apiLoglevel) {
        // An API set to default follows the system parameter api_log_level, which itself falls
        // back to summary.
        if ("default".equals(apiLoglevel)) {
            return OpenApiDataServiceFactory.getOpenApiDataService().getSysParameter("api_log_level", "summary");
        } else {
            return apiLoglevel;
        }
    }

}
