// Stand-in for the shared attachment helper: copies a bill's attachments to another bill.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentUtil {

    /** Copies every attachment of the source bill's panel onto the target bill's panel. */
    public static void copyAttachment(String srcEntity, long srcPk, String srcField, String tgtEntity, long tgtPk,
            String tgtField) {
        copy(srcEntity, srcPk, srcField, tgtEntity, tgtPk, tgtField, null);
    }

    /** Copies the source panel's attachments whose uid is in attNumbers onto the target panel. */
    public static void copyAttachmentByAttNumber(String srcEntity, Long srcPk, String srcField, String tgtEntity,
            Long tgtPk, String tgtField, List<String> attNumbers) {
        copy(srcEntity, srcPk, srcField, tgtEntity, tgtPk, tgtField, attNumbers == null ? new ArrayList<>() : attNumbers);
    }

    private static void copy(String srcEntity, Object srcPk, String srcField, String tgtEntity, Object tgtPk,
            String tgtField, List<String> only) {
        List<Map<String, Object>> copies = new ArrayList<>();
        for (Map<String, Object> att : AttachmentServiceHelper.getAttachments(srcEntity, srcPk, srcField)) {
            if (only == null || only.contains(String.valueOf(att.get("uid")))) {
                Map<String, Object> copy = new HashMap<>(att);
                copy.remove("lastModified");
                copies.add(copy);
            }
        }
        AttachmentServiceHelper.addAttachments(tgtEntity, tgtPk, tgtField, copies);
    }
}
