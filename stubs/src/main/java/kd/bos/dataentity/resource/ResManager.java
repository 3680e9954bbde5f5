// Stand-in for the platform's resource texts: the given text is the text.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text itself; the resource id and project are not looked up. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }

    /** The text with %1, %2, ... replaced by the args in order. */
    public static String loadResFormat(String text, String resId, String project, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        String result = text;
        for (int i = args.length; i >= 1; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return result;
    }
}
