// Stand-in for the shared exception helper: a readable text for an exception.
package kd.scm.common.util;

public class ExceptionUtil {

    /** The message of the innermost cause that has one, else the exception's class name. */
    public static String wrapExceptionErrorInfo(Exception e) {
        String msg = null;
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t.getMessage() != null && !t.getMessage().isEmpty()) {
                msg = t.getMessage();
            }
        }
        return msg != null ? msg : e.getClass().getName();
    }
}
