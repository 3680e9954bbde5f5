// Stand-in for the platform's permission service: org grants per (user, entity, permission) in memory.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    private static final Map<String, Set<Long>> GRANTS = new HashMap<>();

    private static String key(long userId, String entity, String permItem) {
        return userId + "|" + entity + "|" + permItem;
    }

    /** The orgs in which the user holds the permission item on the entity (empty list when none). */
    public static synchronized HasPermOrgResult getAllPermOrgs(long userId, Object orgViewType, String entity, String permItem) {
        return new HasPermOrgResult(new ArrayList<>(GRANTS.getOrDefault(key(userId, entity, permItem), Set.of())));
    }

    /** Grants the user the permission item on the entity in those orgs (for the host and tests). */
    public static synchronized void grant(long userId, String entity, String permItem, long... orgIds) {
        Set<Long> orgs = GRANTS.computeIfAbsent(key(userId, entity, permItem), k -> new LinkedHashSet<>());
        for (long org : orgIds) {
            orgs.add(org);
        }
    }

    public static synchronized void reset() {
        GRANTS.clear();
    }
}
