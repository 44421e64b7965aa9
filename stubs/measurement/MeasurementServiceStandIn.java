/*
 * Stand-in for the measurement service of the phone's Play services, an outside service: a bound
 * service taking the calls that MeasurementServiceProxy makes and keeping what it is sent, per
 * app, in memory. On a phone it runs in another process, so its binder never hands out the local
 * object and every call goes through the proxy and a Parcel.
 */
package measurement;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics.AppMetadata;
import app.analytics.ConditionalUserProperty;
import app.analytics.EventParams2;
import app.analytics.MeasurementServiceStub;
import app.analytics.ScreenInfo;
import app.analytics.UserAttributeParcel;

public class MeasurementServiceStandIn extends Service {
    public static final String ACTION = "com.google.android.gms.measurement.START";

    public final Stub binder = new Stub();

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public static final class Stub extends MeasurementServiceStub {
        public final Map<String, List<EventParams2>> events = new ConcurrentHashMap<>();
        public final Map<String, Map<String, UserAttributeParcel>> userProperties = new ConcurrentHashMap<>();
        public final Map<String, List<ConditionalUserProperty>> conditionalProperties = new ConcurrentHashMap<>();
        public final Map<String, ScreenInfo> currentScreens = new ConcurrentHashMap<>();
        public final List<String> uploads = new CopyOnWriteArrayList<>();
        private final Map<String, String> instanceIds = new ConcurrentHashMap<>();

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Gives null for every descriptor. android.os.Binder instead hands back the interface
            // attached under a matching descriptor, so here even a caller in the same process goes
            // through the proxy.
            return null;
        }

        public List<EventParams2> events(String appId) {
            return this.events.computeIfAbsent(appId, key -> new CopyOnWriteArrayList<>());
        }

        private Map<String, UserAttributeParcel> properties(String appId) {
            return this.userProperties.computeIfAbsent(appId, key -> new ConcurrentHashMap<>());
        }

        @Override
        public void logEvent(EventParams2 event, AppMetadata appMetadata) {
            events(appMetadata.appId).add(event);
        }

        @Override
        public void setUserAttribute(UserAttributeParcel attribute, AppMetadata appMetadata) {
            if (attribute.getValue() == null) {
                properties(appMetadata.appId).remove(attribute.name);
            } else {
                properties(appMetadata.appId).put(attribute.name, attribute);
            }
        }

        @Override
        public void performUpload(AppMetadata appMetadata) {
            // Only records the app's id in uploads. Nothing is sent, unlike the real service,
            // which dispatches the data it has queued.
            this.uploads.add(appMetadata.appId);
        }

        @Override
        public List<UserAttributeParcel> getUserProperties(String origin, String propertyName, boolean includeInternal, AppMetadata appMetadata) {
            return getConditionalUserProperties(appMetadata.appId, origin, propertyName, includeInternal);
        }

        @Override
        public void resetData(AppMetadata appMetadata) {
            this.events.remove(appMetadata.appId);
            this.userProperties.remove(appMetadata.appId);
            this.conditionalProperties.remove(appMetadata.appId);
        }

        @Override
        public void logWithTimestamp(long id, String name, String screenClass, String appId) {
            if (id == 0 && name == null && screenClass == null) {
                this.currentScreens.remove(appId);
            } else {
                this.currentScreens.put(appId, new ScreenInfo(name, screenClass, id));
            }
        }

        @Override
        public String getAppInstanceId(AppMetadata appMetadata) {
            return this.instanceIds.computeIfAbsent(appMetadata.appId, key -> UUID.randomUUID().toString());
        }

        @Override
        public void setConditionalProperty(ConditionalUserProperty property, AppMetadata appMetadata) {
            this.conditionalProperties.computeIfAbsent(appMetadata.appId, key -> new CopyOnWriteArrayList<>()).add(property);
        }

        @Override
        public List<ConditionalUserProperty> getConditionalProperties(String origin, String propertyName, AppMetadata appMetadata) {
            return getConditionalPropertiesForApp(appMetadata.appId, origin, propertyName);
        }

        @Override
        public List<ConditionalUserProperty> getConditionalPropertiesForApp(String appId, String origin, String propertyName) {
            List<ConditionalUserProperty> found = new ArrayList<>();
            for (ConditionalUserProperty property : this.conditionalProperties.getOrDefault(appId, new ArrayList<>())) {
                if (matches(origin, property.origin) && (propertyName == null || property.property != null && propertyName.equals(property.property.name))) {
                    found.add(property);
                }
            }
            return found;
        }

        @Override
        public List<UserAttributeParcel> getConditionalUserProperties(String appId, String origin, String propertyName, boolean includeInternal) {
            List<UserAttributeParcel> found = new ArrayList<>();
            for (UserAttributeParcel attribute : properties(appId).values()) {
                if (matches(origin, attribute.origin) && matches(propertyName, attribute.name) && (includeInternal || !attribute.name.startsWith("_"))) {
                    found.add(attribute);
                }
            }
            return found;
        }

        private static boolean matches(String wanted, String value) {
            return wanted == null || wanted.equals(value);
        }
    }
}
