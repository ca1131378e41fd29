/*
 * Carries an int versionCode and a long timestamp through a Parcel. CREATOR rebuilds the object
 * through the private constructor. The int must be written and read before the long, because a
 * Parcel is read back in the order it was written.
 */
package com.telteren.android.tvapi.factory.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class UrsaVersionInfo implements Parcelable {
     public int  versionCode;
     public long timestamp;

    public UrsaVersionInfo() {
        versionCode = 0;
        timestamp = 0;
    }

    private UrsaVersionInfo(Parcel in) {
        // Reads in the same order that writeToParcel writes.
        versionCode = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(versionCode);
        parcel.writeLong(timestamp);
    }

    public static final Parcelable.Creator<UrsaVersionInfo> CREATOR = new Parcelable.Creator<UrsaVersionInfo>() {
        @Override
        public UrsaVersionInfo createFromParcel(Parcel in) {
            return new UrsaVersionInfo(in);
        }

        @Override
        public UrsaVersionInfo[] newArray(int size) {
            return new UrsaVersionInfo[size];
        }
    };
}
