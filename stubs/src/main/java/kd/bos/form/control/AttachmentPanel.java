// Stand-in for the platform's attachment panel control: its bound attachment rows and upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> data;
    private List<Map<String, Object>> shown;
    private final List<UploadListener> listeners = new ArrayList<>();

    /** Shows these rows to the user; the panel's data (getAttachmentData) stays as it is. */
    public void bindData(List<Map<String, Object>> data) {
        this.shown = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    /** Host: the rows the user sees: those last bound, else the panel's data. */
    public List<Map<String, Object>> getShownData() {
        return shown != null ? shown : getAttachmentData();
    }

    /**
     * The panel's data: the attachments stored under this panel for the view's record, with the
     * host's uploads and removals that were not cancelled.
     */
    public List<Map<String, Object>> getAttachmentData() {
        if (data == null) {
            Object pk = getModel() == null || getModel().getDataEntity() == null ? null
                    : getModel().getDataEntity().getPkValue();
            data = pk == null || "0".equals(pk.toString()) ? new ArrayList<>()
                    : AttachmentServiceHelper.getAttachments(getView().getEntityId(), pk, getKey());
        }
        return data;
    }

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return listeners;
    }
}
