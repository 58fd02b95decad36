/*
 * Stand-in for the platform's governance settings: the system property breaker.enable.
 */
package kd.bos.govern;

public class GovernConfigs {

    public static boolean getBreakerEnable() {
        return Boolean.getBoolean("breaker.enable");
    }
}
