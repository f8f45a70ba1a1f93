/*
 * Carries a device id and a capability bit mask between screens as a Parcelable, and each support
 * method tests one bit of the mask through supports. The mask is stored as given, so bits above
 * the seventh are kept but never read.
 */
package com.rl.p2plib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A doorbell device: its id and the capabilities it reports, one bit each, from the lowest: time
 * zone, audio volume, audio gain, online upgrade, reset, preview unlock and external bell.
 */
public class Device implements Parcelable {

    private final String devId;
    private final int ability;

    public Device(String devId, int ability) {
        this.devId = devId;
        this.ability = ability;
    }

    public String getDevId() {
        return devId;
    }

    private boolean supports(int bit) {
        // Shifts the wanted bit to the bottom and masks it; for example, ability 0x51 (bits 0, 4
        // and 6) supports time zone, reset and external bell only.
        return (ability >> bit & 1) != 0;
    }

    public boolean supportTimezone() {
        return supports(0);
    }

    public boolean supportSetAudioVolume() {
        return supports(1);
    }

    public boolean supportSetAudioGain() {
        return supports(2);
    }

    public boolean supportUpgradeOnLine() {
        return supports(3);
    }

    public boolean supportReset() {
        return supports(4);
    }

    public boolean supportPreviewUnlock() {
        return supports(5);
    }

    public boolean supportExternalBell() {
        return supports(6);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order, string then int, so the two must change
        // together.
        dest.writeString(devId);
        dest.writeInt(ability);
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {

        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in.readString(), in.readInt());
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
