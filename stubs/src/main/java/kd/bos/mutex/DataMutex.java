// Stand-in for the platform's data lock service: one in-memory table of (entity, data, group) -> holder.
package kd.bos.mutex;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class DataMutex {

    private static final Map<String, Map<String, String>> LOCKS = new HashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String entityKey, String dataId, String groupId) {
        return entityKey + "|" + dataId + "|" + groupId;
    }

    /**
     * Takes the lock for the current user. True when it was free or already this user's;
     * otherwise false, with the reason appended to msg.
     */
    public boolean require(String entityKey, String dataId, String groupId, StringBuilder msg) {
        String userId = RequestContext.get().getUserId();
        synchronized (LOCKS) {
            Map<String, String> info = LOCKS.get(key(entityKey, dataId, groupId));
            if (info != null && !info.get("userid").equals(userId)) {
                if (msg != null) {
                    msg.append("Data ").append(dataId).append(" of ").append(entityKey)
                            .append(" is locked by user ").append(info.get("userid")).append('.');
                }
                return false;
            }
            info = new HashMap<>();
            info.put("userid", userId);
            info.put("entitykey", entityKey);
            info.put("dataid", dataId);
            info.put("groupid", groupId);
            LOCKS.put(key(entityKey, dataId, groupId), info);
            return true;
        }
    }

    /** Frees the lock whoever holds it; true when there was one. */
    public boolean release(String entityKey, String dataId, String groupId) {
        synchronized (LOCKS) {
            return LOCKS.remove(key(entityKey, dataId, groupId)) != null;
        }
    }

    /** The holder's info (userid, entitykey, dataid, groupid), or an empty map when free. */
    public Map<String, String> getLockInfo(String dataId, String groupId, String entityKey) {
        synchronized (LOCKS) {
            Map<String, String> info = LOCKS.get(key(entityKey, dataId, groupId));
            return info == null ? new HashMap<>() : new HashMap<>(info);
        }
    }

    public static void reset() {
        synchronized (LOCKS) {
            LOCKS.clear();
        }
    }
}
