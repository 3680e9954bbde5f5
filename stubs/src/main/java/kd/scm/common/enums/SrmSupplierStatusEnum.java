// Stand-in for the shared supplier registration audit status codes: each constant keeps its stored code.
package kd.scm.common.enums;

public enum SrmSupplierStatusEnum {
    INITIAL("A"), SUBMIT("B"), AUDIT("C"), UNAUDIT("D"), APTITUDE("E"), SCENE("F"), SAMPLE("G"), MATERIAL("H"), SUCCESS("Z");

    private final String val;

    SrmSupplierStatusEnum(String val) {
        this.val = val;
    }

    public String getValue() {
        return val;
    }
}
