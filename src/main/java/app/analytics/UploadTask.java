/*
 * Owns analytics.db through SQLiteOpenHelper. onCreate makes the apps table, keyed by app_id, and
 * eight per-app tables with one shared five-column layout. Every access goes through
 * getWritableDatabase, which throws until initialize() has run, since isEnabled is false. Queries
 * select by app_id in SQL and filter by origin and name in Java. Transactions are separate begin,
 * setTransactionSuccessful and end calls, so callers must pair them.
 */
package app.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's SQLite store: the apps it measures with their metadata and fetched configuration,
 * and the rows each app has in the other tables. Used from the worker only.
 */
public final class UploadTask extends NetworkComponent {
    static final String DATABASE_NAME = "analytics.db";
    /**
     * All eight tables share one column layout and are created in the loop in onCreate.
     */
    private static final String[] APP_TABLES = {"events", "user_attributes", "conditional_properties", "raw_events",
            "raw_events_metadata", "queue", "audience_filter_values", "main_event_params"};

    private final SQLiteOpenHelper helper;

    public UploadTask(AppService appService) {
        super(appService);
        this.helper = new SQLiteOpenHelper(appService.measurement.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // app_id is the primary key, so the table holds at most one row per app.
                db.execSQL("CREATE TABLE apps (app_id TEXT PRIMARY KEY, gmp_app_id TEXT, app_version TEXT, app_version_int INTEGER,"
                        + " installer TEXT, install_time INTEGER, remote_config BLOB, gmp_version INTEGER, admob_app_id TEXT,"
                        + " measurement_enabled INTEGER, dynamite_version INTEGER, ad_id_collection_enabled INTEGER,"
                        + " safelisted_events INTEGER, ga_app_id TEXT, app_instance_id TEXT)");
                for (String table : APP_TABLES) {
                    // These tables have no key or unique constraint, so the same name can be
                    // stored more than once; value has no declared type, so each value keeps the
                    // SQLite type it was inserted with.
                    db.execSQL("CREATE TABLE " + table + " (app_id TEXT NOT NULL, name TEXT, timestamp INTEGER, origin TEXT, value)");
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
        // Threads without a looper get null from myLooper and pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Database used on the main thread");
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        checkReady();
        // The first call creates the database file and runs onCreate.
        return this.helper.getWritableDatabase();
    }

    /** The stored app, or null when the engine has none for this id. */
    public AppInfo getAppInfo(String appId) {
        // try-with-resources closes the cursor on every path; since app_id is the primary key, at
        // most one row can match.
        try (Cursor cursor = getWritableDatabase().query("apps", null, "app_id=?", new String[] {appId}, null, null, null)) {
            return cursor.moveToFirst() ? new AppInfo(cursor) : null;
        }
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        // Without this call before endTransaction, endTransaction rolls back everything since
        // beginTransaction.
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    /**
     * Stores a row of the app in one of its tables (events, user_attributes, conditional_properties);
     * a property's value keeps its type (long, double or string).
     */
    public void insertRow(String table, String appId, String name, long timestamp, String origin, Object value) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", name);
        values.put("timestamp", timestamp);
        values.put("origin", origin);
        // A Long is stored as INTEGER, a Double as REAL and a String as TEXT; queryProperties
        // reads those three types back.
        values.putObject("value", value);
        // Throws SQLException on failure instead of returning -1.
        getWritableDatabase().insertOrThrow(table, null, values);
    }

    /** The app's rows of the table with the origin and name asked for (null: any), "_" names only with includeInternal. */
    public List<UserAttributeParcel> queryProperties(String table, String appId, String origin, String name, boolean includeInternal) {
        List<UserAttributeParcel> found = new ArrayList<>();
        // Selects by app_id alone; origin, name and internal names are filtered in the loop below.
        try (Cursor cursor = getWritableDatabase().query(table, new String[] {"name", "timestamp", "value", "origin"}, "app_id=?",
                new String[] {appId}, null, null, null)) {
            while (cursor.moveToNext()) {
                // For example, a stored 5 comes back as Long 5, 2.5 as Double 2.5 and "x" as
                // String; any other column type is read with getString.
                Object value = cursor.getType(2) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(2)
                        : cursor.getType(2) == Cursor.FIELD_TYPE_FLOAT ? (Object) cursor.getDouble(2) : cursor.getString(2);
                UserAttributeParcel property = new UserAttributeParcel(cursor.getString(0), cursor.getLong(1), value, cursor.getString(3));
                // With origin and name null and includeInternal false, a row named "_fot" is
                // skipped and one named "level" is kept.
                if ((origin == null || origin.equals(property.origin)) && (name == null || name.equals(property.name))
                        && (includeInternal || !property.name.startsWith("_"))) {
                    found.add(property);
                }
            }
        }
        return found;
    }

    public void deleteRow(String table, String appId, String name) {
        // Removes every row of that app with that name, duplicates included.
        getWritableDatabase().delete(table, "app_id=? and name=?", new String[] {appId, name});
    }

    public void deleteUserAttribute(String appId, String name) {
        deleteRow("user_attributes", appId, name);
    }
}
