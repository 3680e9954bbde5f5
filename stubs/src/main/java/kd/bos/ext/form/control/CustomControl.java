// Stand-in for a custom (client-rendered) control: keeps the data last sent to it.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    /** The data last given by setData (what the client would render). */
    public Object getData() {
        return data;
    }
}
