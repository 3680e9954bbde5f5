// Stand-in for the platform's file service.
package kd.bos.fileservice;

public interface FileService {

    /** The storage path of a file key. */
    String getRealPath(String key);
}
