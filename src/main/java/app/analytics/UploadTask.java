package app.analytics;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

/**
 * The engine's SQLite store: the apps it measures with their metadata and fetched configuration,
 * and the rows each app has in the other tables. Used from the worker only.
 */
public final class UploadTask extends NetworkComponent {
    static final String DATABASE_NAME = "analytics.db";
    private static final String[] APP_TABLES = {"events", "user_attributes", "conditional_properties", "raw_events",
            "raw_events_metadata", "queue", "audience_filter_values", "main_event_params"};

    private final SQLiteOpenHelper helper;

    public UploadTask(AppService appService) {
        super(appService);
        this.helper = new SQLiteOpenHelper(appService.measurement.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE apps (app_id TEXT PRIMARY KEY, gmp_app_id TEXT, app_version TEXT, app_version_int INTEGER,"
                        + " installer TEXT, install_time INTEGER, remote_config BLOB)");
                for (String table : APP_TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (app_id TEXT NOT NULL, name TEXT, timestamp INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void checkThread() {
        this.app.measurement.getWorker().checkThread();
    }

    public void checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Database used on the main thread");
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        checkReady();
        return this.helper.getWritableDatabase();
    }
}
