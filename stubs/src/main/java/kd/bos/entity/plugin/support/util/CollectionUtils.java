// Stand-in for the platform's collection helper used by plug-ins: the ORM layer's checks.
package kd.bos.entity.plugin.support.util;

public final class CollectionUtils extends kd.bos.orm.util.CollectionUtils {

    private CollectionUtils() {
    }
}
