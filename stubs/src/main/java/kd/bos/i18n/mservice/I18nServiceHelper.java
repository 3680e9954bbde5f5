// Stand-in for the platform's international phone number service.
package kd.bos.i18n.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.i18n.api.model.TelephoneVerifyResult;

public class I18nServiceHelper {

    /** "+CC-NUMBER" (dashes and spaces allowed in the number), or "+86NUMBER". */
    private static final Pattern FORM = Pattern.compile("^\\+(?:(\\d{1,3})-|(86))([\\d][\\d -]*)$");

    /**
     * Parses each "+country-number" and verifies it: a +86 number must be a mainland mobile
     * number, others must have 4 to 14 digits. The verify result holds "countrycode" and
     * "number", and "message" when the number is not valid.
     */
    public static List<TelephoneVerifyResult> batchVerifyTelephoneNumber(List<String> numbers) {
        List<TelephoneVerifyResult> results = new ArrayList<>();
        for (String number : numbers) {
            Matcher m = FORM.matcher(number == null ? "" : number.trim());
            if (!m.matches()) {
                results.add(new TelephoneVerifyResult("Cannot parse phone number: " + number, new HashMap<>()));
                continue;
            }
            String country = m.group(1) != null ? m.group(1) : m.group(2);
            String national = m.group(3).replaceAll("[ -]", "");
            Map<String, String> verify = new HashMap<>();
            verify.put("countrycode", country);
            verify.put("number", national);
            boolean valid = "86".equals(country) ? national.matches("1[3-9]\\d{9}")
                    : national.length() >= 4 && national.length() <= 14;
            if (!valid) {
                verify.put("message", number + " is not a valid phone number.");
            }
            results.add(new TelephoneVerifyResult(null, verify));
        }
        return results;
    }
}
