// Stand-in for the shared style helper: sets a control's fore and back colour through its metadata.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class StyleUtil {

    /** Sends "fc" (fore colour) and "bc" (back colour) for the control; blank colours are left out. */
    public static void setControlerColor(IFormView view, String key, String foreColor, String backColor) {
        Map<String, Object> style = new HashMap<>();
        if (foreColor != null && !foreColor.isEmpty()) {
            style.put("fc", foreColor);
        }
        if (backColor != null && !backColor.isEmpty()) {
            style.put("bc", backColor);
        }
        if (!style.isEmpty()) {
            view.updateControlMetadata(key, style);
        }
    }
}
