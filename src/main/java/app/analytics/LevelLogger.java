/*
 * Binds a log level and the throttled and force flags to a LogFormatter, so callers pass only a
 * message and up to three arguments. Each method ends in logFormatted, with null filling any
 * unused argument slot.
 */
package app.analytics;

public final class LevelLogger {
    public final LogFormatter logger;
    public final int level;
    public final boolean throttled;
    public final boolean force;

    public LevelLogger(LogFormatter logFormatter, int level, boolean throttled, boolean force) {
        this.logger = logFormatter;
        this.level = level;
        this.throttled = throttled;
        this.force = force;
    }

    public final void log(String message) {
        this.logger.logFormatted(this.level, this.throttled, this.force, message, null, null, null);
    }

    public final void logWithThreeArgs(String message, Object arg1, Object arg2, Object arg3) {
        this.logger.logFormatted(this.level, this.throttled, this.force, message, arg1, arg2, arg3);
    }

    public final void logWithTwoArgs(String message, Object arg1, Object arg2) {
        this.logger.logFormatted(this.level, this.throttled, this.force, message, arg1, arg2, null);
    }

    public final void logWithOneArg(String message, Object arg1) {
        this.logger.logFormatted(this.level, this.throttled, this.force, message, arg1, null, null);
    }

    /**
     * logWithValue, logArg and logWithValues are aliases that behave exactly like the one- and
     * two-argument methods.
     */
    public final void logWithValue(String message, Object arg1) {
        logWithOneArg(message, arg1);
    }

    public final void logArg(String message, Object arg1) {
        logWithOneArg(message, arg1);
    }

    public final void logWithValues(String message, Object arg1, Object arg2) {
        logWithTwoArgs(message, arg1, arg2);
    }
}
