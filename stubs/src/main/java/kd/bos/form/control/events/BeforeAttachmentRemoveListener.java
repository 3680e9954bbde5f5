// Stand-in for the platform's listener of attachment removal from an attachment field.
package kd.bos.form.control.events;

public interface BeforeAttachmentRemoveListener {
    void beforeAttachmentRemove(BeforeAttachmentRemoveEvent evt);
}
