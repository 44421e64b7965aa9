/*
 * Reads settings from a system content provider one key at a time and caches each answer,
 * including null, in a static map. GservicesObserver clears that map when the provider changes.
 */
package protobuf.lite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The Gservices settings provider: one row of (key, value) per queried key. Values read are cached
 * until GservicesObserver sees the provider change.
 */
public final class Gservices {
    public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");
    static final Map<String, String> cache = new HashMap<>();

    private Gservices() {
    }

    /**
     * The value of key, or null when the provider has no row for it.
     */
    public static String getString(ContentResolver resolver, String key) {
        // The lock covers only the map and never the query, so two threads may both query one key;
        // the later put wins.
        synchronized (cache) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
        }
        String value = null;
        try (Cursor cursor = resolver.query(CONTENT_URI, null, null, new String[]{key}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The key goes in the selection arguments, and column 1 of the first row holds its
                // value.
                value = cursor.getString(1);
            }
        }
        synchronized (cache) {
            // Caching null means a missing key is not queried again until the cache is cleared.
            cache.put(key, value);
        }
        return value;
    }
}
