/*
 * Lists the calls an app makes to the measurement service across a binder. They write events, user
 * properties and conditional properties, read lists of them back, and request upload, reset and
 * the instance id. Every method can throw RemoteException, since a binder call may fail on the
 * other side.
 */
package app.analytics;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The measurement service's binder interface; MeasurementServiceProxy calls it over a binder and
 * MeasurementServiceStub receives it.
 */
public interface InstanceIdSource extends IInterface {
    void logEvent(EventParams2 event, AppMetadata appMetadata) throws RemoteException;

    void setUserAttribute(UserAttributeParcel attribute, AppMetadata appMetadata) throws RemoteException;

    void performUpload(AppMetadata appMetadata) throws RemoteException;

    List<UserAttributeParcel> getUserProperties(String origin, String propertyName, boolean includeInternal, AppMetadata appMetadata) throws RemoteException;

    void resetData(AppMetadata appMetadata) throws RemoteException;

    void logWithTimestamp(long timestamp, String name, String origin, String appId) throws RemoteException;

    String getAppInstanceId(AppMetadata appMetadata) throws RemoteException;

    void setConditionalProperty(ConditionalUserProperty property, AppMetadata appMetadata) throws RemoteException;

    /**
     * The conditional reads come in two forms: one keyed by the caller's AppMetadata, the other by
     * an explicit app id.
     */
    List<ConditionalUserProperty> getConditionalProperties(String origin, String propertyName, AppMetadata appMetadata) throws RemoteException;

    List<ConditionalUserProperty> getConditionalPropertiesForApp(String appId, String origin, String propertyName) throws RemoteException;

    List<UserAttributeParcel> getConditionalUserProperties(String appId, String origin, String propertyName, boolean includeInternal) throws RemoteException;
}
