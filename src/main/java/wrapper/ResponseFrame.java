/*
 * Keeps the Context exactly as given, not its application context; from is a plain factory for the
 * constructor.
 */
package wrapper;

import android.content.Context;

/**
 * Wraps a Context to reach its PackageManager.
 */
public final class ResponseFrame {
    public final Context context;

    public ResponseFrame(Context context) {
        this.context = context;
    }

    public static ResponseFrame from(Context context) {
        return new ResponseFrame(context);
    }
}
