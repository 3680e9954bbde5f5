// Stand-in for the platform's business log: lines to stderr.
package kd.bos.logging;

public class BizLog {

    public static void log(String message) {
        System.err.println("BIZ " + message);
    }
}
