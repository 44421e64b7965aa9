/*
 * Sends the reader's log output to the Android log, mapping each LogLevel to a Log priority; error
 * logs append the throwable's stack trace to the message after a newline.
 */
package app.crypto;

import android.util.Log;

import util.Logger;

/**
 * The logger the reader context hands out: writes each message to android.util.Log at its level.
 */
public class LogSink implements Logger {

    @Override
    public void log(LogLevel level, String tag, String message) {
        write(level, tag, message);
    }

    @Override
    public void logError(LogLevel level, String tag, String message, Throwable cause) {
        write(level, tag, message + '\n' + Log.getStackTraceString(cause));
    }

    @Override
    public void write(LogLevel level, String tag, String message) {
        // String.valueOf turns a null message into the text null, so a null message is still
        // logged.
        Log.println(priority(level), tag, String.valueOf(message));
    }

    private static int priority(LogLevel level) {
        switch (level) {
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
            case WARNING:
                return Log.WARN;
            // Any level not listed above maps to Log.ERROR.
            default:
                return Log.ERROR;
        }
    }
}
