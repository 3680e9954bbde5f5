// Stand-in for the platform's phone number validator.
package kd.bos.permission.util;

import java.util.Collections;

import kd.bos.exception.KDBizException;
import kd.bos.i18n.api.model.TelephoneVerifyResult;
import kd.bos.i18n.mservice.I18nServiceHelper;

public class PhoneValidator {

    private final String number;
    private final boolean strict;

    /** strict: the number must also be valid for its country; otherwise its form is enough. */
    public PhoneValidator(String number, boolean strict) {
        this.number = number;
        this.strict = strict;
    }

    /**
     * Accepts "13800001111" (mainland), "86-13800001111", "1-2025550100" and "+1-2025550100";
     * throws KDBizException otherwise.
     */
    public void check() {
        String full = number == null ? "" : number.trim();
        if (!full.startsWith("+")) {
            full = full.contains("-") ? "+" + full : "+86-" + full;
        }
        TelephoneVerifyResult result = I18nServiceHelper.batchVerifyTelephoneNumber(Collections.singletonList(full)).get(0);
        if (!result.isParseSuccess()) {
            throw new KDBizException(result.getParseErrorMsg());
        }
        if (strict && !result.isVerifySuccess()) {
            throw new KDBizException(result.getVerifyResult().get("message"));
        }
    }
}
