// Stand-in for the platform's multi-language text property: kept as one String here.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
}
