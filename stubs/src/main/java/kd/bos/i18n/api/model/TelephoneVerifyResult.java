// Stand-in for the platform's phone number check result: parse outcome and verify outcome.
package kd.bos.i18n.api.model;

import java.util.Map;

public class TelephoneVerifyResult {

    private final String parseErrorMsg;
    private final Map<String, String> verifyResult;

    /** parseErrorMsg null = parsed; verifyResult with a "message" = not a valid number. */
    public TelephoneVerifyResult(String parseErrorMsg, Map<String, String> verifyResult) {
        this.parseErrorMsg = parseErrorMsg;
        this.verifyResult = verifyResult;
    }

    public boolean isParseSuccess() {
        return parseErrorMsg == null;
    }

    public String getParseErrorMsg() {
        return parseErrorMsg;
    }

    public boolean isVerifySuccess() {
        return isParseSuccess() && !verifyResult.containsKey("message");
    }

    public Map<String, String> getVerifyResult() {
        return verifyResult;
    }
}
