/*
 * Stand-in for the platform's distributed cache availability policy; the in-memory stand-in
 * cache keeps one copy, so the policy changes nothing.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    public DistributeCacheHAPolicy(boolean readFromBackup, boolean writeToBackup) {
    }
}
