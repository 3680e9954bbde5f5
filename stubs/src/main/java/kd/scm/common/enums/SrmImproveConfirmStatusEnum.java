// Stand-in for the shared improvement confirm status codes: each constant keeps its stored code.
package kd.scm.common.enums;

public enum SrmImproveConfirmStatusEnum {
    TODO("A"), IMPROVING("B"), IMPROVE_REJECT("D");

    private final String val;

    SrmImproveConfirmStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
