/*
 * Runs the in-app measurement engine behind a bound service. onCreate creates one AppService over
 * the shared MeasurementManager and queues its start on the manager's worker. It then builds a
 * binder that forwards writes to EventProcessor, metadata storage and resets to ServiceWrapper,
 * and reads straight to the engine. Every bound client shares this one engine and binder for the
 * service's life. onBind only hands out the binder built in onCreate, which Android calls before
 * any onBind.
 */
package app.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own measurement service (ValueUtils.SERVICE_CLASS), which the client binds when the
 * measuring service is not installed or the app is the measuring package (analytics.local): its
 * binder hands what the app sends to the in-app engine, one AppService, through EventProcessor
 * and ServiceWrapper, and it answers the app instance id and the properties from the engine's
 * tables. The engine keeps no current screen.
 */
public final class AppMeasurementService extends Service {
    private MeasurementServiceStub binder;

    @Override
    public void onCreate() {
        MeasurementManager manager = MeasurementManager.getInstance(this);
        AppService engine = new AppService(manager);
        // The engine's start (TaskDispatcher kind 4) runs on the manager's worker, before the calls it is bound for.
        manager.getWorker().execute(new TaskDispatcher(engine, null, 4));
        EventProcessor processor = new EventProcessor(engine);
        ServiceWrapper wrapper = new ServiceWrapper(engine);
        this.binder = new MeasurementServiceStub() {
            @Override
            public void logEvent(EventParams2 event, AppMetadata appMetadata) {
                processor.logEvent(event, appMetadata);
            }

            @Override
            public void setUserAttribute(UserAttributeParcel attribute, AppMetadata appMetadata) {
                processor.setUserAttribute(attribute, appMetadata);
            }

            @Override
            public void setConditionalProperty(ConditionalUserProperty property, AppMetadata appMetadata) {
                processor.setConditionalProperty(property, appMetadata);
            }

            @Override
            public void performUpload(AppMetadata appMetadata) {
                wrapper.storeAppMetadata(appMetadata);
            }

            @Override
            public void resetData(AppMetadata appMetadata) {
                wrapper.resetData(appMetadata);
            }

            @Override
            public void logWithTimestamp(long id, String name, String screenClass, String appId) {
            }

            @Override
            public String getAppInstanceId(AppMetadata appMetadata) {
                // The instance id is made on the first call for an app, and later calls return the
                // same one.
                return engine.getAppInstanceId(appMetadata);
            }

            @Override
            public List<UserAttributeParcel> getUserProperties(String origin, String propertyName, boolean includeInternal, AppMetadata appMetadata) {
                // Reads the user_attributes table under the app id carried in the metadata. This
                // read path does not store the metadata.
                return getConditionalUserProperties(appMetadata.appId, origin, propertyName, includeInternal);
            }

            @Override
            public List<UserAttributeParcel> getConditionalUserProperties(String appId, String origin, String propertyName, boolean includeInternal) {
                // AppService.getProperties runs prepare, which throws IllegalStateException while
                // the engine's start has not yet marked it initialized.
                return engine.getProperties("user_attributes", appId, origin, propertyName, includeInternal);
            }

            @Override
            public List<ConditionalUserProperty> getConditionalProperties(String origin, String propertyName, AppMetadata appMetadata) {
                return getConditionalPropertiesForApp(appMetadata.appId, origin, propertyName);
            }

            @Override
            public List<ConditionalUserProperty> getConditionalPropertiesForApp(String appId, String origin, String propertyName) {
                // Stored conditional properties come back as UserAttributeParcels. Each one is
                // wrapped again as a ConditionalUserProperty with the row's origin, and the row's
                // timestamp as the creation time. Example: a row for property x set by origin app
                // becomes a property for appId with origin app and x as its parcel.
                List<ConditionalUserProperty> found = new ArrayList<>();
                for (UserAttributeParcel property : engine.getProperties("conditional_properties", appId, origin, propertyName, true)) {
                    found.add(new ConditionalUserProperty(appId, property.origin, property, property.timestamp));
                }
                return found;
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
