/*
 * set writes through to the PreferenceStore with apply and updates the cached value at once,
 * marking it loaded so no later load is needed. It inherits sharedPrefs' rules: worker thread
 * only, and only after the store is initialized.
 */
package app.analytics;

/**
 * One string in the PreferenceStore, null until set; callers load it into value once, then read
 * the cached value.
 */
public final class StringPreference {
    public final PreferenceStore owner;
    public final String key;
    public boolean loaded;
    public String value;

    public StringPreference(PreferenceStore owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public void set(String value) {
        this.owner.sharedPrefs().edit().putString(this.key, value).apply();
        this.value = value;
        this.loaded = true;
    }
}
