// Stand-in for the shared date helper: text to date by a pattern.
package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.exception.KDBizException;

public class DateUtil {

    /** Parses text with the pattern; text that does not fit throws KDBizException. */
    public static Date string2date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new KDBizException("Date '" + text + "' does not match " + pattern);
        }
    }
}
