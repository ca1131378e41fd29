/*
 * Carries one long version value across a Parcel. writeToParcel and the private Parcel constructor
 * must agree on that single long, and CREATOR is the entry point Android uses to rebuild the
 * object.
 */
package com.telteren.android.tvapi.factory.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PanelVersionInfo implements Parcelable {
    public long version;

    public PanelVersionInfo() {
        version = 0;
    }

    private PanelVersionInfo(Parcel in) {
        version = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(version);
    }

    /**
     * Android's Parcelable machinery looks up this static field by name when it unmarshals
     * instances.
     */
    public static final Parcelable.Creator<PanelVersionInfo> CREATOR = new Parcelable.Creator<PanelVersionInfo>() {
        @Override
        public PanelVersionInfo createFromParcel(Parcel in) {
            return new PanelVersionInfo(in);
        }

        @Override
        public PanelVersionInfo[] newArray(int size) {
            return new PanelVersionInfo[size];
        }
    };
}
