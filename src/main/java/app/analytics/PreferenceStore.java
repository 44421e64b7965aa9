/*
 * Keeps the typed preference wrappers bound to one SharedPreferences file, which onInitialize
 * opens. Every read and write goes through sharedPrefs(), which demands the worker thread and a
 * finished initialization. None of the wrappers may be used before the manager initializes this
 * component. The measurement switch has three states: true, false, or null when nothing is stored.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The measurement settings kept in the app's shared preferences: first-open, install and
 * referrer times, the app instance id and the collection switches. Read and written on the worker.
 */
public final class PreferenceStore extends AnalyticsComponent {
    public SharedPreferences sharedPreferences;
    public final LongPreference installTime = new LongPreference(this, "install_time");
    public final LongPreference lastOpen = new LongPreference(this, "first_open_time");
    public final LongPreference installReferrerTimestamp = new LongPreference(this, "install_referrer_timestamp");
    public final LongPreference firstRun = new LongPreference(this, "first_run_time");
    public final StringPreference lastAppId = new StringPreference(this, "app_instance_id");

    public PreferenceStore(MeasurementManager measurementManager) {
        super(measurementManager);
    }

    @Override
    protected void onInitialize() {
        // Null until the manager initializes this component; MODE_PRIVATE keeps the file readable
        // only by the app itself.
        this.sharedPreferences = this.manager.context.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences sharedPrefs() {
        checkThread();
        checkReady();
        return this.sharedPreferences;
    }

    /** The stored measurement switch, or null when none was stored. */
    public Boolean getMeasurementEnabled() {
        SharedPreferences prefs = sharedPrefs();
        // contains() separates "never stored" from false; the default true is never used, because
        // the key is known to exist when getBoolean runs.
        return prefs.contains("measurement_enabled") ? Boolean.valueOf(prefs.getBoolean("measurement_enabled", true)) : null;
    }

    public void setMeasurementEnabled(Boolean enabled) {
        SharedPreferences.Editor editor = sharedPrefs().edit();
        // Null removes the key, so getMeasurementEnabled goes back to returning null.
        if (enabled == null) {
            editor.remove("measurement_enabled");
        } else {
            editor.putBoolean("measurement_enabled", enabled);
        }
        // apply updates the in-memory map at once and writes to disk later, so a read right after
        // sees the new value.
        editor.apply();
    }
}
