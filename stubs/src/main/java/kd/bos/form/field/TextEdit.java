// Stand-in for the platform's text field editor; its button clicks reach click listeners with the editor as source.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends Control {
    public String getFieldKey() {
        return getKey();
    }

    public void addButtonClickListener(ClickListener listener) {
        addClickListener(listener);
    }
}
