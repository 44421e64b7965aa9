/*
 * Drives EventProcessor against a running engine and reads the engine's SQLite tables directly to
 * confirm what was stored, listing row names per table for the test app.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private MeasurementManager manager;
    private AppService engine;
    private EventProcessor processor;
    private AppMetadata appMetadata;

    @Before
    public void setUp() {
        this.manager = new MeasurementManager(RuntimeEnvironment.getApplication());
        this.engine = AnalyticsTestSupport.startEngine(this.manager);
        this.processor = new EventProcessor(this.engine);
        // The app id is the test app's own package name, which names() filters on.
        this.appMetadata = new AppMetadata(RuntimeEnvironment.getApplication().getPackageName(), "1:123:android:abc", "1.0", 1, null, 14711,
                0, null, true, false, "", 0, 0, 0, false, false, false, null);
    }

    @After
    public void tearDown() {
        this.manager.stop();
    }

    private List<String> names(String table) {
        List<String> names = new ArrayList<>();
        // Rows are sorted by name, and try-with-resources closes the cursor even if reading
        // throws.
        try (Cursor cursor = this.engine.storage().getWritableDatabase().query(table, new String[] {"name"}, "app_id=?",
                new String[] {this.appMetadata.appId}, null, null, "name")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private ConditionalUserProperty property(String name, Object value) {
        // Wraps a UserAttributeParcel of the given name and value under the test app's id; a null
        // value asks for removal, as propertiesWithoutValueAreRemoved shows.
        return new ConditionalUserProperty(this.appMetadata.appId, "app", new UserAttributeParcel(name, 1L, value, "app"), 2L);
    }

    @Test
    public void conditionalUserPropertiesAndEventsReachTheEngine() throws Exception {
        this.processor.setConditionalProperty(property("tier", "gold"), this.appMetadata);
        this.processor.logEvent(new EventParams2("purchase", new EventParams(new Bundle()), "app", 3L), this.appMetadata);
        this.processor.setUserAttribute(new UserAttributeParcel("favorite", 4L, "blue", "app"), this.appMetadata);
        // flush runs pending work on the worker and the main looper before the tables are read.
        AnalyticsTestSupport.flush(this.manager);

        assertEquals(List.of("tier"), names("conditional_properties"));
        assertEquals(List.of("purchase"), names("events"));
        assertEquals(List.of("favorite"), names("user_attributes"));
    }

    @Test
    public void propertiesWithoutValueAreRemoved() throws Exception {
        this.processor.setConditionalProperty(property("tier", "gold"), this.appMetadata);
        this.processor.setUserAttribute(new UserAttributeParcel("favorite", 4L, "blue", "app"), this.appMetadata);
        // Setting tier again with a null value removes the row stored just before.
        this.processor.setConditionalProperty(property("tier", null), this.appMetadata);
        // The same holds for a user attribute: a later call with a null value removes the stored
        // one.
        this.processor.setUserAttribute(new UserAttributeParcel("favorite", 5L, null, "app"), this.appMetadata);
        AnalyticsTestSupport.flush(this.manager);

        assertEquals(List.of(), names("conditional_properties"));
        // Both tables end empty for the app rather than holding a null-valued row.
        assertEquals(List.of(), names("user_attributes"));
    }
}
