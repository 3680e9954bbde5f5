// Stand-in for the shared examination confirm status codes: each constant keeps its stored code.
package kd.scm.common.enums;

public enum SrmExamineConfirmStatusEnum {
    TODO("A");

    private final String val;

    SrmExamineConfirmStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
