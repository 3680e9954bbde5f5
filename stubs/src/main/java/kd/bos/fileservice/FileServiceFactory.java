// Stand-in for the platform's file service factory: file keys mapped to paths in memory.
package kd.bos.fileservice;

import java.util.HashMap;
import java.util.Map;

public class FileServiceFactory {

    private static final Map<String, String> PATHS = new HashMap<>();
    private static final FileService IMAGES = key -> {
        synchronized (PATHS) {
            return key == null ? null : PATHS.getOrDefault(key, key);
        }
    };

    /** The image file service: a registered key answers its path, any other key is its own path. */
    public static FileService getImageFileService() {
        return IMAGES;
    }

    /** Maps a file key to its storage path (for the host and tests). */
    public static void putRealPath(String key, String path) {
        synchronized (PATHS) {
            PATHS.put(key, path);
        }
    }

    public static void reset() {
        synchronized (PATHS) {
            PATHS.clear();
        }
    }
}
