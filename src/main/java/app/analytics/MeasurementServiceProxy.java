/*
 * Client side of a Binder interface. Each method writes its arguments into a parcel in a fixed
 * order and sends them under a numeric transaction code, which MeasurementServiceStub decodes by
 * reading in the same order. Methods without a result send through call. Methods that return data
 * use callForReply, read the reply, and then recycle it. The interface descriptor passed to
 * RemoteProxy is the same string that MeasurementServiceStub passes to RemoteStub.
 */
package app.analytics;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import ipc.RemoteProxy;
import protobuf.lite.ParcelUtils;

public final class MeasurementServiceProxy extends RemoteProxy implements InstanceIdSource {

    public MeasurementServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.measurement.internal.IMeasurementService", 1);
    }

    @Override
    public final void logEvent(EventParams2 EventParams2, AppMetadata AppMetadata) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeParcelable(data, EventParams2);
        ParcelUtils.writeParcelable(data, AppMetadata);
        // Code 1 matches the logEvent case in MeasurementServiceStub, which reads the event first
        // and then the metadata.
        call(1, data);
    }

    @Override
    public final void setUserAttribute(UserAttributeParcel userattributeparcel, AppMetadata AppMetadata) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeParcelable(data, userattributeparcel);
        ParcelUtils.writeParcelable(data, AppMetadata);
        call(2, data);
    }

    @Override
    public final void performUpload(AppMetadata AppMetadata) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeParcelable(data, AppMetadata);
        // Codes are not contiguous (1, 2, 4, 6, 10–12, 14–17), so a new method must pick a code
        // the stub's switch maps to the same call.
        call(4, data);
    }

    @Override
    public final List<UserAttributeParcel> getUserProperties(String origin, String propertyName, boolean includeInternal, AppMetadata AppMetadata) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeString(origin);
        data.writeString(propertyName);
        // The boolean travels as an int, 1 or 0, and the stub treats any nonzero value as true.
        data.writeInt(includeInternal ? 1 : 0);
        ParcelUtils.writeParcelable(data, AppMetadata);
        // The stub reads origin, propertyName, the flag and then the metadata for code 14, so
        // reordering these writes would misread the fields there.
        Parcel reply = callForReply(14, data);
        // The list is built from the reply with the CREATOR before the parcel is recycled, because
        // a recycled parcel must not be read again.
        ArrayList createTypedArrayList = reply.createTypedArrayList(UserAttributeParcel.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void resetData(AppMetadata AppMetadata) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeParcelable(data, AppMetadata);
        call(6, data);
    }

    @Override
    public final void logWithTimestamp(long timestamp, String name, String origin, String appId) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeLong(timestamp);
        data.writeString(name);
        data.writeString(origin);
        data.writeString(appId);
        // Code 10 carries only plain values and no AppMetadata. The stub reads the long and then
        // the three strings in this order.
        call(10, data);
    }

    @Override
    public final String getAppInstanceId(AppMetadata AppMetadata) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeParcelable(data, AppMetadata);
        // For code 11 the stub writes the no-exception header and then a single string, which is
        // read back here.
        Parcel reply = callForReply(11, data);
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void setConditionalProperty(ConditionalUserProperty ConditionalUserProperty, AppMetadata AppMetadata) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeParcelable(data, ConditionalUserProperty);
        ParcelUtils.writeParcelable(data, AppMetadata);
        call(12, data);
    }

    @Override
    public final List<ConditionalUserProperty> getConditionalProperties(String origin, String propertyName, AppMetadata AppMetadata) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeString(origin);
        data.writeString(propertyName);
        ParcelUtils.writeParcelable(data, AppMetadata);
        Parcel reply = callForReply(16, data);
        ArrayList createTypedArrayList = reply.createTypedArrayList(ConditionalUserProperty.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    /**
     * Unlike code 16, this code 17 form identifies the app by an appId string instead of by
     * AppMetadata.
     */
    @Override
    public final List<ConditionalUserProperty> getConditionalPropertiesForApp(String appId, String origin, String propertyName) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeString(appId);
        data.writeString(origin);
        data.writeString(propertyName);
        Parcel reply = callForReply(17, data);
        ArrayList createTypedArrayList = reply.createTypedArrayList(ConditionalUserProperty.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final List<UserAttributeParcel> getConditionalUserProperties(String appId, String origin, String propertyName, boolean includeInternal) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeString(appId);
        data.writeString(origin);
        data.writeString(propertyName);
        data.writeInt(includeInternal ? 1 : 0);
        // For code 15 the flag is written last, after the three strings, which is where the stub
        // reads it.
        Parcel reply = callForReply(15, data);
        ArrayList createTypedArrayList = reply.createTypedArrayList(UserAttributeParcel.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }
}
