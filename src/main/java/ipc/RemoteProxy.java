/*
 * Builds and sends binder transactions: obtainParcel starts the request with the interface token,
 * the caller writes the arguments, and callForReply or call sends it.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: each call writes the interface token, transacts and reads
 * back the exception the remote side wrote, if any.
 */
public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    /** The third argument is not used. */
    public RemoteProxy(IBinder remote, String descriptor, int unused) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    public final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /** Sends the call and returns the reply, positioned after the exception header; the caller recycles it. */
    public final Parcel callForReply(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes a blocking two-way call.
            this.remote.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote; the catch below recycles the reply
            // before passing it on.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled whatever happens, so callers must not reuse it.
            data.recycle();
        }
    }

    public final void call(int code, Parcel data) throws RemoteException {
        callForReply(code, data).recycle();
    }
}
