// Stand-in for the platform's operation lock helper, over the data lock table.
package kd.bos.form.operate;

import kd.bos.mutex.DataMutex;

public class MutexHelper {

    /** Locks the data for the operation's group; false (reason in msg) when another user holds it. */
    public static boolean require(String entityKey, Object dataId, String opKey, boolean strict, StringBuilder msg) {
        return DataMutex.create().require(entityKey, String.valueOf(dataId), getMutexGroupId(entityKey, opKey), msg);
    }

    public static boolean release(String entityKey, String opKey, String dataId) {
        return DataMutex.create().release(entityKey, dataId, getMutexGroupId(entityKey, opKey));
    }

    /** The lock group of an operation: each operation key is its own group. */
    public static String getMutexGroupId(String entityKey, String opKey) {
        return opKey;
    }

    /** Frees every lock. */
    public static void reset() {
        DataMutex.reset();
    }
}
