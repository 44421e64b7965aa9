/*
 * Carries one event across a binder as a parcel, with its parameters held as a Bundle inside an
 * EventParams wrapper.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.AbstractSafeParcelable;

/**
 * One logged event as it is sent to the measurement service: name, parameters, origin and time.
 */
public final class EventParams2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EventParams2> CREATOR = new Parcelable.Creator<EventParams2>() {
        @Override
        public EventParams2 createFromParcel(Parcel parcel) {
            String name = parcel.readString();
            // The class loader given here is the one the bundle uses to create any Parcelable
            // values it holds when they are unparcelled.
            Bundle bundle = parcel.readBundle(EventParams2.class.getClassLoader());
            return new EventParams2(name, new EventParams(bundle), parcel.readString(), parcel.readLong());
        }

        @Override
        public EventParams2[] newArray(int size) {
            return new EventParams2[size];
        }
    };

    public final String name;
    public final EventParams params;
    public final String origin;
    public final long timestamp;

    public EventParams2(String name, EventParams params, String origin, long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the same order that CREATOR reads: name, bundle, origin, timestamp.
        parcel.writeString(this.name);
        parcel.writeBundle(this.params.bundle);
        parcel.writeString(this.origin);
        parcel.writeLong(this.timestamp);
    }

    @Override
    public String toString() {
        // Example: origin "auto" and name "_e" give "origin=auto,name=_e,params=" followed by the
        // bundle's own string form.
        return "origin=" + this.origin + ",name=" + this.name + ",params=" + this.params;
    }
}
