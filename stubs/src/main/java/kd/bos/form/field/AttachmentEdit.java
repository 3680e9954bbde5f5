// Stand-in for the platform's attachment field editor: its property and removal listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.form.control.events.BeforeAttachmentRemoveListener;
import kd.bos.mvc.FormDataModel;

public class AttachmentEdit extends MulBasedataEdit {
    private final List<BeforeAttachmentRemoveListener> listeners = new ArrayList<>();

    /** The field's property in the model's entity type (header or entry), or null. */
    public IDataEntityProperty getProperty() {
        IDataEntityType owner = owner();
        return owner == null ? null : owner.getProperties().get(getKey());
    }

    /** The name of the entity or entry that holds the field. */
    public String getTableName() {
        IDataEntityType owner = owner();
        return owner == null ? null : owner.getName();
    }

    private IDataEntityType owner() {
        return getModel() == null ? null : FormDataModel.findOwner(getModel().getDataEntityType(), getKey());
    }

    public void addBeforeRemoveListener(BeforeAttachmentRemoveListener listener) {
        listeners.add(listener);
    }

    public List<BeforeAttachmentRemoveListener> getBeforeRemoveListeners() {
        return listeners;
    }
}
