// Stand-in for the platform's extension point proxy: plug-ins registered per point in memory.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginProxy<T> {

    private static final Map<String, List<Object>> PLUGINS = new HashMap<>();

    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** A proxy over the plug-ins of that type registered for the point, or the default when none. */
    public static synchronized <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String point, Object filter) {
        List<T> found = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(point, List.of())) {
            if (type.isInstance(plugin)) {
                found.add(type.cast(plugin));
            }
        }
        if (found.isEmpty() && defaultPlugin != null) {
            found.add(defaultPlugin);
        }
        return new PluginProxy<>(found);
    }

    public List<T> getPlugins() {
        return plugins;
    }

    /** Registers a plug-in for an extension point (for the host and tests). */
    public static synchronized void register(String point, Object plugin) {
        PLUGINS.computeIfAbsent(point, p -> new ArrayList<>()).add(plugin);
    }

    public static synchronized void reset() {
        PLUGINS.clear();
    }
}
