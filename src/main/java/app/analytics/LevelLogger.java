package app.analytics;

/**
 * Binds a fixed level and flags to LogFormatter so that callers pass only the message and up to
 * three arguments.
 */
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

    public final void log(String str) {
        // Unused argument slots are passed as null.
        this.logger.logFormatted(this.level, this.throttled, this.force, str, null, null, null);
    }

    public final void logWithThreeArgs(String str, Object obj, Object obj2, Object obj3) {
        this.logger.logFormatted(this.level, this.throttled, this.force, str, obj, obj2, obj3);
    }

    public final void logWithTwoArgs(String str, Object obj, Object obj2) {
        this.logger.logFormatted(this.level, this.throttled, this.force, str, obj, obj2, null);
    }

    public final void logWithOneArg(String str, Object obj) {
        this.logger.logFormatted(this.level, this.throttled, this.force, str, obj, null, null);
    }

    public final void logWithValue(String str, Object obj) {
        logWithOneArg(str, obj);
    }

    public final void logArg(String str, Object obj) {
        logWithOneArg(str, obj);
    }

    public final void logWithValues(String str, Object obj, Object obj2) {
        logWithTwoArgs(str, obj, obj2);
    }
}
