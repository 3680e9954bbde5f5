// Stand-in for the platform's service dispatcher: named service objects registered in memory.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    /** Services of other apps deployed beside this module, by class name (stand-ins under stubs/). */
    private static final Map<String, String> DEPLOYED = Map.of(
            "scm/srm/ISrmCategoryConfigService", "kd.scm.common.service.SrmCategoryConfigService");

    private static String key(String cloud, String app, String service) {
        return cloud + "/" + app + "/" + service;
    }

    /**
     * Calls the public method of that name and argument count on the registered service;
     * throws KDBizException when the service or method is missing.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Object target;
        synchronized (SERVICES) {
            target = SERVICES.computeIfAbsent(key(cloud, app, service), DispatchServiceHelper::deployed);
        }
        if (target == null) {
            throw new KDBizException("Service not found: " + key(cloud, app, service));
        }
        int count = args == null ? 0 : args.length;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == count) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args == null ? new Object[0] : args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDException(cause.toString());
                } catch (ReflectiveOperationException e) {
                    throw new KDException(e.toString());
                }
            }
        }
        throw new KDBizException("Method not found: " + key(cloud, app, service) + "." + method);
    }

    private static Object deployed(String key) {
        try {
            return DEPLOYED.containsKey(key) ? Class.forName(DEPLOYED.get(key)).getDeclaredConstructor().newInstance() : null;
        } catch (ReflectiveOperationException e) {
            throw new KDException(e.toString());
        }
    }

    public static void reset() {
        synchronized (SERVICES) {
            SERVICES.clear();
        }
    }
}
