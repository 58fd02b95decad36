/*
 * Stand-in for the platform's distributed cache: an in-memory region whose entries are gone once
 * their timeout has passed. Only the presence of a key is ever read, so only expiry times are kept.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private final Map<String, Long> expiresAt = new ConcurrentHashMap<>();

    public boolean contains(String key) {
        Long expiry = expiresAt.get(key);
        if (expiry != null && expiry <= System.currentTimeMillis()) {
            expiresAt.remove(key, expiry);
            return false;
        }
        return expiry != null;
    }

    public void put(String key, String value, int timeoutSeconds) {
        expiresAt.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
    }
}
