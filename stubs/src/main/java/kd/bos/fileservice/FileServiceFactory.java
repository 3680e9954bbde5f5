// Stand-in for the platform's file service factory: a file key is its own path.
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService IMAGES = key -> key;

    /** The image file service: a key is its own path. */
    public static FileService getImageFileService() {
        return IMAGES;
    }
}
