/*
 * Deferred lookup of one Gservices string: get reads the key through the content resolver of the
 * store's context, which must be an Android Context.
 */
package gservices;

import android.content.Context;

import java.util.function.Supplier;

import protobuf.lite.FlagStore;
import protobuf.lite.Gservices;

/**
 * Reads one Gservices key through the Context that a FlagStore keeps.
 */
public final class GservicesCallable implements Supplier<Object> {
    private final FlagStore store;
    private final String key;

    public GservicesCallable(FlagStore store, String key) {
        this.store = store;
        this.key = key;
    }

    @Override
    public Object get() {
        return Gservices.getString(((Context) store.context).getContentResolver(), key);
    }
}
