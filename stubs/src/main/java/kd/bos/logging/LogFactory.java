// Stand-in for the platform's LogFactory: loggers that stay quiet except for errors, which go to System.err.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        String name = type.getName();
        return new Log() {
            @Override
            public void info(String message, Object... args) {
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + name + " - " + message);
            }
        };
    }
}
