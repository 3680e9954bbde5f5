// Stand-in for the platform's event fired before an attachment leaves an attachment field.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class BeforeAttachmentRemoveEvent extends EventObject {
    private final Map<String, Object> attachment;
    private boolean cancel;
    private String msg;

    public BeforeAttachmentRemoveEvent(Object source, Map<String, Object> attachment) {
        super(source);
        this.attachment = attachment;
    }

    /** The attachment being removed (the platform spells it this way). */
    public Map<String, Object> getAttachemnt() {
        return attachment;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
