/*
 * Stand-in for the platform's gateway limiter: allows at most limiter.apiGateway.maxCount calls
 * in each second (unset or not positive: all).
 */
package kd.bos.limiter;

public class GatewayLimiter {
    private static long second;
    private static int count;

    public static synchronized boolean isAllowed() {
        int maxCount = Integer.getInteger("limiter.apiGateway.maxCount", 0);
        long now = System.currentTimeMillis() / 1000;
        if (now != second) {
            second = now;
            count = 0;
        }
        return maxCount <= 0 || ++count <= maxCount;
    }
}
