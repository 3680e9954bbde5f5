// Stand-in for the platform's client view proxy: view states, the values the plug-ins post back.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final Map<String, Object> viewStates = new HashMap<>();

    @Override
    public Object getViewState(String key) {
        return viewStates.get(key);
    }

    /** Posting back also becomes the view state the client then holds. */
    @Override
    public void postBack(String key, Object value) {
        viewStates.put(key, value);
    }
}
