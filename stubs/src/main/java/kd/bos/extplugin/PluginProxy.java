// Stand-in for the platform's extension point proxy: the default plug-in, none being registered.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;

public class PluginProxy<T> {

    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** A proxy over the default plug-in: no plug-in is registered for any point. */
    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String point, Object filter) {
        List<T> found = new ArrayList<>();
        if (defaultPlugin != null) {
            found.add(defaultPlugin);
        }
        return new PluginProxy<>(found);
    }

    public List<T> getPlugins() {
        return plugins;
    }
}
