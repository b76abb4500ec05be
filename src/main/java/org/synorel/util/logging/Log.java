package org.synorel.util.logging;

/**
 * Static logging to System.err. A message is written, with its level's name, when its level is
 * at or above the level set; INFO until one is set.
 */
public class Log {
    /**
     * Levels from the most detailed to the most serious.
     */
    public enum LogLevel { TRACE, DEBUG, INFO, WARNING }

    private static volatile LogLevel level = LogLevel.INFO;

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void trace(String message) {
        log(LogLevel.TRACE, message, null);
    }

    public static void debug(String message) {
        log(LogLevel.DEBUG, message, null);
    }

    public static void info(String message) {
        log(LogLevel.INFO, message, null);
    }

    public static void warning(String message) {
        log(LogLevel.WARNING, message, null);
    }

    public static void warning(String message, Throwable t) {
        log(LogLevel.WARNING, message, t);
    }

    private static void log(LogLevel messageLevel, String message, Throwable t) {
        if (messageLevel.compareTo(level) < 0) return;
        System.err.println(messageLevel + ": " + message);
        if (t != null) t.printStackTrace();
    }
}
