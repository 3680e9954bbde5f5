// Stand-in for the platform's attachment panel control: its bound attachment rows and upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> data = new ArrayList<>();
    private final List<UploadListener> listeners = new ArrayList<>();

    public void bindData(List<Map<String, Object>> data) {
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return data;
    }

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return listeners;
    }
}
