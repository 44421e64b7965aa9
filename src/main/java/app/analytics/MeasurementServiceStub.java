/*
 * Server side of the Binder interface that MeasurementServiceProxy calls. A concrete subclass
 * supplies the InstanceIdSource methods, and dispatchTransaction turns each incoming transaction
 * code back into one of those calls. Unknown codes return false.
 */
package app.analytics;

import android.os.Parcel;
import android.os.RemoteException;

import protobuf.lite.ParcelUtils;
import protobuf.lite.RemoteStub;

public abstract class MeasurementServiceStub extends RemoteStub implements InstanceIdSource {

    public MeasurementServiceStub() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    /** Reads each call in the order MeasurementServiceProxy writes it, and writes the reply it reads. */
    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Cases without a result break to the shared writeNoException at the end. Cases that
        // return data write that header themselves, before their payload, and return directly.
        switch (code) {
            case 1:
                logEvent(ParcelUtils.createParcelable(data, EventParams2.CREATOR), ParcelUtils.createParcelable(data, AppMetadata.CREATOR));
                break;
            case 2:
                setUserAttribute(ParcelUtils.createParcelable(data, UserAttributeParcel.CREATOR), ParcelUtils.createParcelable(data, AppMetadata.CREATOR));
                break;
            case 4:
                performUpload(ParcelUtils.createParcelable(data, AppMetadata.CREATOR));
                break;
            case 6:
                resetData(ParcelUtils.createParcelable(data, AppMetadata.CREATOR));
                break;
            case 10:
                // Java evaluates arguments left to right, so the long and the three strings are
                // read in the proxy's order: timestamp, name, origin, appId.
                logWithTimestamp(data.readLong(), data.readString(), data.readString(), data.readString());
                break;
            case 11: {
                String instanceId = getAppInstanceId(ParcelUtils.createParcelable(data, AppMetadata.CREATOR));
                // The header is written before the string so that the reply layout matches what
                // the proxy reads after callForReply.
                reply.writeNoException();
                reply.writeString(instanceId);
                return true;
            }
            case 12:
                setConditionalProperty(ParcelUtils.createParcelable(data, ConditionalUserProperty.CREATOR), ParcelUtils.createParcelable(data, AppMetadata.CREATOR));
                break;
            case 14: {
                String origin = data.readString();
                String propertyName = data.readString();
                // Any nonzero int becomes true, so the proxy's 1 and 0 map back to its boolean.
                boolean includeInternal = data.readInt() != 0;
                reply.writeNoException();
                // The metadata is read after the three leading fields, which keeps the proxy's
                // write order. The list is written typed, and the proxy rebuilds it with
                // UserAttributeParcel.CREATOR.
                reply.writeTypedList(getUserProperties(origin, propertyName, includeInternal, ParcelUtils.createParcelable(data, AppMetadata.CREATOR)));
                return true;
            }
            case 15: {
                String appId = data.readString();
                String origin = data.readString();
                String propertyName = data.readString();
                reply.writeNoException();
                // The flag is read inside the argument list, after the three strings, because code
                // 15 writes it last.
                reply.writeTypedList(getConditionalUserProperties(appId, origin, propertyName, data.readInt() != 0));
                return true;
            }
            case 16: {
                String origin = data.readString();
                String propertyName = data.readString();
                reply.writeNoException();
                reply.writeTypedList(getConditionalProperties(origin, propertyName, ParcelUtils.createParcelable(data, AppMetadata.CREATOR)));
                return true;
            }
            case 17: {
                String appId = data.readString();
                String origin = data.readString();
                reply.writeNoException();
                // The third string, the property name, is read as an argument, after appId and
                // origin, matching the proxy's three writes.
                reply.writeTypedList(getConditionalPropertiesForApp(appId, origin, data.readString()));
                return true;
            }
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
