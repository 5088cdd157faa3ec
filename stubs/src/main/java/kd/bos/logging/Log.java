// Stand-in for the platform's Log: a logger with the levels the plug-ins use.
package kd.bos.logging;

public interface Log {

    /** Message with "{}" placeholders filled by the args in order. */
    void info(String message, Object... args);

    void error(String message);
}
