/*
 * Interface only: log, logError with a Throwable cause, and write, each taking a LogLevel and a
 * tag.
 */
package util;

/**
 * The library's logger: callers log a message at a level, optionally with a cause.
 */
public interface Logger {

    enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, WARNING, ERROR
    }

    void log(LogLevel level, String tag, String message);

    void logError(LogLevel level, String tag, String message, Throwable cause);

    void write(LogLevel level, String tag, String message);
}
