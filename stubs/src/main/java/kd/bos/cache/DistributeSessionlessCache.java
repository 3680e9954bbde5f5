// Stand-in for the platform's shared key/value cache whose entries expire.
package kd.bos.cache;

public interface DistributeSessionlessCache {

    /** Keeps the value for timeoutSeconds (0 or less: no expiry). */
    void put(String key, String value, int timeoutSeconds);

    /** The value, or null when absent or expired. */
    Object get(String key);

    void remove(String key);
}
