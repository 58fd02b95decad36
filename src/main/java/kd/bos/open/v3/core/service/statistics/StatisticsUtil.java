/*
 * Per-API call counters kept in memory: calls, failures (no response, or a status of 400 and
 * above) and total cost in ms. Each call writes the updated counters to the log at info.
 */
package kd.bos.open.v3.core.service.statistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;

public class StatisticsUtil {
    private static Log logger = LogFactory.getLog(StatisticsUtil.class);
    private static final Map<Long, long[]> COUNTERS = new ConcurrentHashMap<>();

    public static void record(AbstractRestApi restApi, RestApiResponse<Object> response, long startTime, long endTime) {
        long[] counters = COUNTERS.computeIfAbsent(restApi.getResourcePk(), pk -> new long[3]);
        String line;
        synchronized (counters) {
            counters[0]++;
            if (response == null || response.getStatus() >= 400) {
                counters[1]++;
            }
            counters[2] += endTime - startTime;
            line = "API " + restApi.getResourcePk() + " calls: " + counters[0] + ", failures: " + counters[1]
                    + ", total cost: " + counters[2] + " ms";
        }
        logger.info(line);
    }
}
