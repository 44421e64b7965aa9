/*
 * Checks through ServiceWrapper that app metadata is upserted per app id, and that resetData
 * removes one app's rows from apps and events without touching other apps.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppMetadataStoreTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own manager, which tearDown
     * stops.
     */
    private final MeasurementManager manager = new MeasurementManager(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        this.manager.stop();
    }

    private static AppMetadata metadata(String appId, String version) {
        // Only appId and version vary between calls; the other arguments are fixed.
        return new AppMetadata(appId, "gmp-1", version, 3, "manual_install", 14711, 1000, null, false, false, "", 0, 0, 0, false, false, false, null);
    }

    @Test
    public void appMetadataIsStoredAndWiped() throws Exception {
        AppService engine = AnalyticsTestSupport.startEngine(this.manager);
        ServiceWrapper wrapper = new ServiceWrapper(engine);
        wrapper.storeAppMetadata(metadata("com.example.one", "1.0"));
        wrapper.storeAppMetadata(metadata("com.example.one", "1.1"));
        wrapper.storeAppMetadata(metadata("com.example.two", "2.0"));
        AnalyticsTestSupport.flush(this.manager);

        SQLiteDatabase db = engine.getUploadTask().getWritableDatabase();
        // Two stores for one app leave only the later version, 1.1.
        assertEquals("1.1", DatabaseUtils.stringForQuery(db, "SELECT app_version FROM apps WHERE app_id=?", new String[] {"com.example.one"}));
        ContentValues event = new ContentValues();
        event.put("app_id", "com.example.one");
        event.put("name", "purchase");
        // An event row is inserted directly so the reset has one to remove.
        db.insert("events", null, event);

        wrapper.resetData(metadata("com.example.one", "1.1"));
        AnalyticsTestSupport.flush(this.manager);

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "apps", "app_id=?", new String[] {"com.example.one"}));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "events", "app_id=?", new String[] {"com.example.one"}));
        // The second app's row survives, so the reset is scoped by app id.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "apps", "app_id=?", new String[] {"com.example.two"}));
    }
}
