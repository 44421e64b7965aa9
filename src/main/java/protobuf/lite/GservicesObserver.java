/*
 * Clears the whole Gservices cache on any provider change. Because the handler passed to super is
 * null, onChange runs on a binder thread, so it takes the cache's lock. The kind field is not read
 * here.
 */
package protobuf.lite;

import android.database.ContentObserver;

/**
 * Watches Gservices.CONTENT_URI and drops the cached values when the provider changes.
 */
public final class GservicesObserver extends ContentObserver {
    public final int kind;

    public GservicesObserver(int kind) {
        super(null);
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange) {
        synchronized (Gservices.cache) {
            Gservices.cache.clear();
        }
    }
}
