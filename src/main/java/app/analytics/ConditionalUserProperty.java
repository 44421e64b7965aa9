/*
 * Carries one conditional user property across a binder as a parcel: the app id, the origin, the
 * property itself and its creation time.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import protobuf.lite.ParcelUtils;
import safeparcel.AbstractSafeParcelable;

/**
 * A user property of an app, set by an origin at a given time.
 */
public final class ConditionalUserProperty extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConditionalUserProperty> CREATOR = new Parcelable.Creator<ConditionalUserProperty>() {
        @Override
        public ConditionalUserProperty createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the fields are read in the order
            // writeToParcel wrote them: appId, origin, property, creationTimestamp.
            return new ConditionalUserProperty(parcel.readString(), parcel.readString(),
                    ParcelUtils.createParcelable(parcel, UserAttributeParcel.CREATOR), parcel.readLong());
        }

        @Override
        public ConditionalUserProperty[] newArray(int size) {
            return new ConditionalUserProperty[size];
        }
    };

    public final String appId;
    public final String origin;
    public final UserAttributeParcel property;
    public final long creationTimestamp;

    public ConditionalUserProperty(String appId, String origin, UserAttributeParcel property, long creationTimestamp) {
        this.appId = appId;
        this.origin = origin;
        this.property = property;
        this.creationTimestamp = creationTimestamp;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Any change to this write order must be matched in CREATOR, or every later field is read
        // from the wrong bytes.
        parcel.writeString(this.appId);
        parcel.writeString(this.origin);
        ParcelUtils.writeParcelable(parcel, this.property);
        parcel.writeLong(this.creationTimestamp);
    }
}
