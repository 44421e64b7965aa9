/*
 * Client for the remote measurement service built on the base service client. It returns the start
 * action, the interface descriptor and the minimum service version through its overrides, and its
 * constructor passes the context's supervisor and the availability instance to the base.
 * createServiceInterface turns a connected binder into a usable interface object.
 */
package app.analytics;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import availability.ServiceAvailability;
import client.BaseServiceClient;
import client.ServiceSupervisor;

/**
 * Google Play Services MeasurementService client implementation
 */
public final class MeasurementServiceClient extends BaseServiceClient {
    public static final String START_ACTION = "com.google.android.gms.measurement.START";
    public static final int MIN_SERVICE_VERSION = 12451000;

    public MeasurementServiceClient(Context context, Looper looper, BaseServiceClient.ConnectionCallbacks connectionCallbacks, BaseServiceClient.ConnectionFailedListener connectionFailedListener) {
        super(context, looper, ServiceSupervisor.getInstance(context), ServiceAvailability.instance, 93, connectionCallbacks, connectionFailedListener, null);
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields null and no interface.
        if (iBinder != null) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
            // A binder from the same process returns a local interface, which is used directly
            // when it is an InstanceIdSource; otherwise calls go through a proxy wrapping the
            // remote binder.
            if (queryLocalInterface instanceof InstanceIdSource) {
                return (InstanceIdSource) queryLocalInterface;
            }
            return new MeasurementServiceProxy(iBinder);
        }
        return null;
    }

    @Override
    public final int getMinServiceVersion() {
        return MIN_SERVICE_VERSION;
    }

    @Override
    public final String getServiceDescriptor() {
        // The descriptor must match the string passed to queryLocalInterface above.
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }

    @Override
    public final String getStartServiceAction() {
        return START_ACTION;
    }
}
