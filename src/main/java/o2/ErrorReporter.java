/*
 * Sends reader errors to the Android log under one tag, with report at error level and log at
 * warning level, through one lazily created instance per process. The activity field is assigned
 * from outside and none of these methods read it.
 */
package o2;

import android.app.Activity;
import android.util.Log;

/**
 * Reports the reader's errors to the log, for the host activity that {@code NfcReader.initialize} records.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static ErrorReporter instance;
    // branch counters
    public static int branchSeed;
    public static int branchState;

    public Activity activity;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void report(String message) {
        Log.e(TAG, message);
    }

    public void log(String message) {
        Log.w(TAG, message);
    }
}
