/*
 * Defines both ends of one binder call. Proxy packs the request Bundle into a Parcel and sends
 * transaction 1. Stub receives it, has the interface token checked through RemoteStub, calls
 * getInstallReferrer and writes the reply. Both sides go through ParcelUtils, so a null Bundle
 * travels as a lone 0 int, and each side must read in the order the other wrote.
 */
package protobuf.lite;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.RemoteProxy;

/**
 * The app store's install referrer service, over a binder: one call (code 1) takes a Bundle with
 * "package_name" and answers a Bundle with "install_referrer", "install_begin_timestamp_seconds"
 * and "referrer_click_timestamp_seconds".
 */
public interface InstallReferrerService extends IInterface {
    String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    Bundle getInstallReferrer(Bundle request) throws RemoteException;

    /** The calling side: writes the request into a Parcel and reads the answer back. */
    final class Proxy extends RemoteProxy implements InstallReferrerService {
        public Proxy(IBinder binder) {
            super(binder, DESCRIPTOR, 1);
        }

        @Override
        public Bundle getInstallReferrer(Bundle request) throws RemoteException {
            Parcel data = obtainParcel();
            ParcelUtils.writeParcelable(data, request);
            // Code 1 is the only code Stub accepts; reply is recycled in finally even when reading
            // the Bundle throws.
            Parcel reply = callForReply(1, data);
            try {
                return ParcelUtils.createParcelable(reply, Bundle.CREATOR);
            } finally {
                reply.recycle();
            }
        }
    }

    /** The service side: reads each call and writes its answer. */
    abstract class Stub extends RemoteStub implements InstallReferrerService {
        public Stub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // Returning false tells onTransact that this call was not handled.
                return false;
            }
            Bundle answer = getInstallReferrer(ParcelUtils.createParcelable(data, Bundle.CREATOR));
            // The no-exception header is written before the Bundle, ahead of the result.
            reply.writeNoException();
            ParcelUtils.writeParcelable(reply, answer);
            return true;
        }
    }
}
