// Stand-in for the platform's application cache: named in-memory regions.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public final class AppCache {

    private static final Map<String, Region> REGIONS = new HashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new Region());
    }

    /** Empties every region. */
    public static void reset() {
        REGIONS.values().forEach(r -> r.values.clear());
    }

    private static final class Region implements IAppCache {

        /**
         * Values stay in this JVM's map, unlike the platform's distributed, shared AppCache.
         */
        private final Map<String, Object> values = new HashMap<>();

        @Override
        public void put(String key, Object value) {
            values.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key, Class<T> type) {
            return (T) values.get(key);
        }
    }
}
