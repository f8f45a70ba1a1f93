package com.rl.p2plib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device's time zone, by its zone id such as "Europe/London".
 */
public class DevTimeZone implements Parcelable {

    private final String zoneId;

    public DevTimeZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    /** The last part of the zone id, "London" for "Europe/London". */
    public String getCity() {
        return zoneId.substring(zoneId.lastIndexOf('/') + 1).replace('_', ' ');
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zoneId);
    }

    public static final Creator<DevTimeZone> CREATOR = new Creator<DevTimeZone>() {

        @Override
        public DevTimeZone createFromParcel(Parcel in) {
            return new DevTimeZone(in.readString());
        }

        @Override
        public DevTimeZone[] newArray(int size) {
            return new DevTimeZone[size];
        }
    };
}
