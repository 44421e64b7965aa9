/*
 * Caches one long that is read lazily from the store's shared preferences, and writes changes
 * back.
 */
package app.analytics;

/**
 * One long in the PreferenceStore, 0 until set; read from the preferences once, then cached.
 */
public final class LongPreference {
    public final PreferenceStore owner;
    public final String key;
    private boolean loaded;
    private long value;

    public LongPreference(PreferenceStore owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public long get() {
        if (!this.loaded) {
            this.loaded = true;
            // A missing key reads as 0. The read happens once, so later changes made outside set
            // are not seen.
            this.value = this.owner.sharedPrefs().getLong(this.key, 0);
        }
        return this.value;
    }

    public void set(long value) {
        // apply writes in the background, so the value is cached here at once for the next get.
        this.owner.sharedPrefs().edit().putLong(this.key, value).apply();
        this.value = value;
        this.loaded = true;
    }
}
