package app.analytics;

import protobuf.lite.RemoteStub;

/**
 * Server side of the measurement binder interface; the descriptor must match the one used by
 * MeasurementServiceProxy.
 */
public abstract class MeasurementServiceStub extends RemoteStub implements InstanceIdSource {

    public MeasurementServiceStub() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

}
