// Stand-in for the platform's logger factory: loggers writing to stderr.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("INFO " + name + " - " + message);
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + name + " - " + message);
            }

            @Override
            public void error(String message, Throwable error) {
                // Only the throwable's toString is printed, with no stack trace, unlike usual
                // loggers, which print it.
                error(message + ": " + error);
            }

            @Override
            public void error(Throwable error) {
                error(String.valueOf(error));
            }
        };
    }
}
