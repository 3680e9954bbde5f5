// Stand-in for the platform's custom control event: the control key, event name and arguments.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {
    private final String eventName;

    public CustomEventArgs(Object source, String key, String eventName, String eventArgs) {
        super(source);
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
