// Stand-in for the shared supplier-change helper: what an attachment field keeps when one attachment is removed.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.events.BeforeAttachmentRemoveEvent;

public class SupplierChangeUtil {

    /**
     * The attachment ids (fbasedataid pk) of the field's rows except the one whose uid is the
     * event's attachment uid; the caller sets them as the field's new value.
     */
    public static Object[] listeneRemoveAttachEdit(DynamicObjectCollection attachments, BeforeAttachmentRemoveEvent evt) {
        Object removedUid = evt.getAttachemnt().get("uid");
        List<Object> kept = new ArrayList<>();
        for (DynamicObject row : attachments) {
            DynamicObject att = row.getDynamicObject("fbasedataid");
            if (att == null) {
                continue;
            }
            String uid = att.getString("uid");
            if (removedUid == null || !removedUid.toString().equals(uid)) {
                kept.add(att.getPkValue());
            }
        }
        return kept.toArray();
    }
}
