// Stand-in for the design metadata of one column of an entry grid: caption, states and its field.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class EntryFieldAp extends ControlAp {

    private String lock;
    private boolean fireUpdEvt;
    private boolean hyperlink;
    private String visible;
    private boolean voucherEditor;
    private Field field;

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    /** States the column shows in (comma-separated); "" = never shown; null = always. */
    public void setVisible(String visible) {
        this.visible = visible;
    }

    public void setVoucherEditor(boolean voucherEditor) {
        this.voucherEditor = voucherEditor;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /** The column's metadata: its own settings plus its field's (type, items, base entity...). */
    Map<String, Object> createColumn() {
        Map<String, Object> col = field.createEditor();
        col.put("id", getId());
        col.put("key", getKey());
        col.put("caption", getName() == null ? null : getName().getLocaleValue());
        col.put("lock", lock);
        col.put("visible", visible);
        col.put("hyperlink", hyperlink);
        col.put("fireUpdEvt", fireUpdEvt);
        col.put("voucherEditor", voucherEditor);
        return col;
    }
}
