package app.analytics;

import android.text.TextUtils;
import android.util.Log;

/**
 * The analytics log: one LevelLogger per level, all writing to android.util.Log under the tag
 * "FA" (see "adb shell setprop log.tag.FA VERBOSE"). A forced logger writes whatever the tag's
 * level.
 */
public final class LogFormatter {
    public static final String TAG = "FA";

    public final LevelLogger verbose = new LevelLogger(this, Log.VERBOSE, false, false);
    public final LevelLogger debug = new LevelLogger(this, Log.DEBUG, false, false);
    public final LevelLogger info = new LevelLogger(this, Log.INFO, false, false);
    public final LevelLogger warning = new LevelLogger(this, Log.WARN, false, false);
    /** The same logger as warning, read under this name by some callers. */
    public final LevelLogger warn = warning;
    public final LevelLogger error = new LevelLogger(this, Log.ERROR, false, true);

    /** Marks an app id in a log line; a null id stays null. */
    public static Object sanitize(String appId) {
        return appId == null ? null : "app:" + appId;
    }

    public void logFormatted(int level, boolean throttled, boolean force, String message, Object arg1, Object arg2, Object arg3) {
        if (force || Log.isLoggable(TAG, level)) {
            Log.println(level, TAG, format(message, arg1, arg2, arg3));
        }
    }

    static String format(String message, Object arg1, Object arg2, Object arg3) {
        StringBuilder line = new StringBuilder(TextUtils.isEmpty(message) ? "" : message);
        String separator = ": ";
        for (Object arg : new Object[] {arg1, arg2, arg3}) {
            if (arg != null) {
                line.append(separator).append(arg instanceof Throwable ? arg.toString() : String.valueOf(arg));
                separator = ", ";
            }
        }
        return line.toString();
    }
}
