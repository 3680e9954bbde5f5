// Stand-in for the platform's cache factory: named in-memory caches and a temp file cache.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public abstract class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory() {
    };
    private static final Map<String, MemoryCache> CACHES = new HashMap<>();
    private static final MemoryCache TEMP_FILES = new MemoryCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** The cache of that region; one instance per name, kept across reset(). */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        synchronized (CACHES) {
            return CACHES.computeIfAbsent(region, r -> new MemoryCache());
        }
    }

    public TempFileCache getTempFileCache() {
        return TEMP_FILES;
    }

    /** Empties every cache (the instances callers hold stay valid). */
    public static void reset() {
        synchronized (CACHES) {
            CACHES.values().forEach(MemoryCache::clear);
        }
        TEMP_FILES.clear();
    }
}
