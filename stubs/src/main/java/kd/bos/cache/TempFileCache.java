// Stand-in for the platform's temporary upload store: the urls of files still held.
package kd.bos.cache;

public interface TempFileCache {

    /** Holds a temporary upload under its url (for the host and tests). */
    void put(String url);

    boolean exists(String url);
}
