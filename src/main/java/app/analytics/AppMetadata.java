/*
 * Carries an app's description across the binder to the measurement service. writeToParcel writes
 * the eighteen fields in declaration order, and CREATOR reads them back in that same order, with
 * booleans sent as the ints 1 or 0. The two methods must change together: a parcel has no field
 * names, so one mismatch shifts every later value.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.AbstractSafeParcelable;

/**
 * What the measurement service is told about the app with each call: its ids, version, installer,
 * install time and collection flags.
 */
public final class AppMetadata extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AppMetadata> CREATOR = new Parcelable.Creator<AppMetadata>() {
        @Override
        public AppMetadata createFromParcel(Parcel p) {
            // Java evaluates arguments left to right, so these reads follow the parcel's order.
            // Each read's position must match the constructor parameter it fills.
            return new AppMetadata(p.readString(), p.readString(), p.readString(), p.readLong(), p.readString(), p.readLong(),
                    p.readLong(), p.readString(), p.readInt() != 0, p.readInt() != 0, p.readString(), p.readLong(), p.readLong(),
                    p.readInt(), p.readInt() != 0, p.readInt() != 0, p.readInt() != 0, p.readString());
        }

        @Override
        public AppMetadata[] newArray(int size) {
            return new AppMetadata[size];
        }
    };

    public final String appId;
    public final String gmpAppId;
    public final String appVersion;
    public final long appVersionCode;
    public final String installer;
    /**
     * Kept in the apps table's gmp_version column.
     */
    public final long sdkVersion;
    /**
     * AppInfo reads this back from the install_time column into the same place.
     */
    public final long installTime;
    /**
     * AppService.lookupMetadata rebuilds this as null, along with 0 for minTime and
     * targetSdkVersion and false for flagFour and flagFive. The apps table does not keep these
     * fields.
     */
    public final String extraId;
    public final boolean measurementEnabled;
    public final boolean flagFour;
    public final String adMobAppId;
    public final long dynamiteVersion;
    public final long minTime;
    public final int targetSdkVersion;
    public final boolean adIdCollectionEnabled;
    public final boolean safelistedEvents;
    public final boolean flagFive;
    public final String gaAppId;

    public AppMetadata(String appId, String gmpAppId, String appVersion, long appVersionCode, String installer, long sdkVersion,
            long installTime, String extraId, boolean measurementEnabled, boolean flagFour, String adMobAppId, long dynamiteVersion,
            long minTime, int targetSdkVersion, boolean adIdCollectionEnabled, boolean safelistedEvents, boolean flagFive, String gaAppId) {
        this.appId = appId;
        this.gmpAppId = gmpAppId;
        this.appVersion = appVersion;
        this.appVersionCode = appVersionCode;
        this.installer = installer;
        this.sdkVersion = sdkVersion;
        this.installTime = installTime;
        this.extraId = extraId;
        this.measurementEnabled = measurementEnabled;
        this.flagFour = flagFour;
        this.adMobAppId = adMobAppId;
        this.dynamiteVersion = dynamiteVersion;
        this.minTime = minTime;
        this.targetSdkVersion = targetSdkVersion;
        this.adIdCollectionEnabled = adIdCollectionEnabled;
        this.safelistedEvents = safelistedEvents;
        this.flagFive = flagFive;
        this.gaAppId = gaAppId;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(this.appId);
        p.writeString(this.gmpAppId);
        p.writeString(this.appVersion);
        p.writeLong(this.appVersionCode);
        p.writeString(this.installer);
        p.writeLong(this.sdkVersion);
        p.writeLong(this.installTime);
        p.writeString(this.extraId);
        // Example: a measurementEnabled of true is written as 1, and CREATOR reads any nonzero int
        // back as true.
        p.writeInt(this.measurementEnabled ? 1 : 0);
        p.writeInt(this.flagFour ? 1 : 0);
        p.writeString(this.adMobAppId);
        p.writeLong(this.dynamiteVersion);
        p.writeLong(this.minTime);
        p.writeInt(this.targetSdkVersion);
        p.writeInt(this.adIdCollectionEnabled ? 1 : 0);
        p.writeInt(this.safelistedEvents ? 1 : 0);
        p.writeInt(this.flagFive ? 1 : 0);
        p.writeString(this.gaAppId);
    }
}
