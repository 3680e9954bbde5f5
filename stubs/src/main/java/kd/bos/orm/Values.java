// Stand-in helper of the in-memory store: the value coercions reads, filters and sorting share.
package kd.bos.orm;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/** Coercions between the value kinds (internal). */
public final class Values {

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private Values() {
    }

    /** Text of a value: null stays null, dates as yyyy-MM-dd HH:mm:ss, an object as its id. */
    public static String toText(Object v) {
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat(DATE_FORMATS[0]).format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    /** A long: null and blank give 0, an object gives its id, booleans 1/0. */
    public static long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        String s = toText(v);
        return s == null || s.trim().isEmpty() ? 0L : new BigDecimal(s.trim()).longValue();
    }

    /** True for Boolean true, "1", "true" and non-zero numbers. */
    public static boolean toBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = toText(v);
        return s != null && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()));
    }

    /** A BigDecimal: null and blank give 0. */
    public static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = toText(v);
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    /** A date from a date, epoch millis or text (yyyy-MM-dd[ HH:mm:ss]); else null. */
    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = toText(v).trim();
        for (String f : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(f).parse(s);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    private static boolean numeric(Object v) {
        return v instanceof Number || v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Orders two non-null values: as booleans when one is boolean, as dates when one is a date,
     * as numbers when one is a number and the other numeric, else as text. Objects count as ids.
     */
    public static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBool(a), toBool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if ((a instanceof Number || b instanceof Number) && numeric(a) && numeric(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        return toText(a).compareTo(toText(b));
    }
}
