// Stand-in for the platform's attachment field property: rows referencing bd_attachment records.
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {

    public AttachmentProp(String name) {
        super(name, "bd_attachment");
    }

    /** No limit set in the schema: 0. */
    public int getMaxAtmCount() {
        return 0;
    }

    public int getMaxAtmSize() {
        return 0;
    }
}
