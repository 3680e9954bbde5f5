// Stand-in for the shared score report business status codes: each constant keeps its stored code.
package kd.scm.common.enums;

public enum SrmScoreStatusEnum {
    TRIALED("E"), APPROVED("F"), UNAPPROVED("G");

    private final String val;

    SrmScoreStatusEnum(String val) {
        this.val = val;
    }

    public String getValue() {
        return val;
    }
}
