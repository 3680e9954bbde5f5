// Stand-in for the platform's before-click event: source control, variables ("source.key") and a cancel flag.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class BeforeClickEvent extends EventObject {
    private final Map<String, Object> varMap = new HashMap<>();
    private boolean cancel;

    public BeforeClickEvent(Object source) {
        super(source);
    }

    public Map<String, Object> getVarMap() {
        return varMap;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
