// Stand-in for the platform's cache store: values in memory, each with an optional expiry.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds values in one process-local map with expiry times; expired entries are dropped on read,
 * and temporary uploads never expire.
 */
class MemoryCache implements DistributeSessionlessCache, TempFileCache {

    private final Map<String, Object[]> entries = new HashMap<>();

    @Override
    public synchronized void put(String key, String value, int timeoutSeconds) {
        long expiry = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : Long.MAX_VALUE;
        entries.put(key, new Object[]{value, expiry});
    }

    @Override
    public synchronized Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] <= System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry[0];
    }

    @Override
    public synchronized void remove(String key) {
        entries.remove(key);
    }

    @Override
    public void put(String url) {
        put(url, url, 0);
    }

    @Override
    public boolean exists(String url) {
        return get(url) != null;
    }

    synchronized void clear() {
        entries.clear();
    }
}
