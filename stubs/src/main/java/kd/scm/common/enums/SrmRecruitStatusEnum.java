// Stand-in for the shared recruit notice business status codes: each constant keeps its stored code.
package kd.scm.common.enums;

public enum SrmRecruitStatusEnum {
    RECRUITING("B"), COMPLETED("C"), ENDED("D");

    private final String val;

    SrmRecruitStatusEnum(String val) {
        this.val = val;
    }

    public String getValue() {
        return val;
    }
}
