/*
 * Opens a local SQLite database with a single table, messages, whose rows each hold a type code
 * and a blob. onInitialize creates the helper. database() hands out the writable handle, and only
 * on the worker thread.
 */
package app.analytics;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The manager's settings component, with the local store of the messages kept for the service.
 */
public final class SettingsStore extends AnalyticsComponent {
    static final String DATABASE_NAME = "analytics_local.db";

    private SQLiteOpenHelper helper;

    public SettingsStore(MeasurementManager measurementManager) {
        super(measurementManager);
    }

    @Override
    protected void onInitialize() {
        // Creating the helper opens no file; the first getWritableDatabase creates the file and
        // runs onCreate for schema version 1.
        this.helper = new SQLiteOpenHelper(this.manager.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE messages (type INTEGER NOT NULL, entry BLOB NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase database() {
        checkThread();
        // helper stays null until onInitialize, so this requires the component to be initialized
        // first.
        return this.helper.getWritableDatabase();
    }
}
