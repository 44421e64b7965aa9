/*
 * Stand-in for the app store's install referrer service, an outside service: a bound service that
 * keeps, per installed package, the referrer it was installed through and the click and install
 * times, and answers the referrer call with them. On a phone it runs in another process, so every
 * call goes through InstallReferrerService.Proxy and a Parcel.
 */
package referrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import protobuf.lite.InstallReferrerService;

public class InstallReferrerStandIn extends Service {
    public static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    public static final String PACKAGE = "com.android.vending";

    public final Stub binder = new Stub();

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /** One install as the store recorded it. */
    public static final class Install {
        public final String referrer;
        public final long clickSeconds;
        public final long installSeconds;

        public Install(String referrer, long clickSeconds, long installSeconds) {
            this.referrer = referrer;
            this.clickSeconds = clickSeconds;
            this.installSeconds = installSeconds;
        }
    }

    public static final class Stub extends InstallReferrerService.Stub {
        public final Map<String, Install> installs = new ConcurrentHashMap<>();

        /** Hands out no local object, as a binder from another process does. */
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        public Bundle getInstallReferrer(Bundle request) {
            Install install = this.installs.get(request.getString("package_name"));
            Bundle answer = new Bundle();
            // Only the referrer and the two client-side timestamps are filled in. The store's real
            // service also answers the instant-app flag and server-side timestamps, which callers
            // find absent here.
            if (install != null) {
                answer.putString("install_referrer", install.referrer);
                answer.putLong("referrer_click_timestamp_seconds", install.clickSeconds);
                answer.putLong("install_begin_timestamp_seconds", install.installSeconds);
            }
            return answer;
        }
    }
}
