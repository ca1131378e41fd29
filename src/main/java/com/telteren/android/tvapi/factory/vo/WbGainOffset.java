/*
 * Packs six shorts, the red, green and blue gains and offsets, for transfer through a Parcel.
 * writeToParcel widens each to an int, gains before offsets, each group in red, green, blue order.
 * The private constructor that CREATOR calls reads and narrows them in the same order. Changing
 * one sequence without the other would swap values between channels.
 */
package com.telteren.android.tvapi.factory.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class WbGainOffset implements Parcelable {
    public short redGain;
    public short greenGain;
    public short blueGain;
    public short redOffset;
    public short greenOffset;
    public short blueOffset;

    public WbGainOffset() {
        redGain = 0;
        greenGain = 0;
        blueGain = 0;
        redOffset = 0;
        greenOffset = 0;
        blueOffset = 0;
    }

    private WbGainOffset(Parcel in) {
        // Narrowing back loses nothing for values that were shorts when written.
        redGain = (short) in.readInt();
        greenGain = (short) in.readInt();
        blueGain = (short) in.readInt();
        redOffset = (short) in.readInt();
        greenOffset = (short) in.readInt();
        blueOffset = (short) in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(redGain);
        parcel.writeInt(greenGain);
        parcel.writeInt(blueGain);
        parcel.writeInt(redOffset);
        parcel.writeInt(greenOffset);
        parcel.writeInt(blueOffset);
    }

    public static final Parcelable.Creator<WbGainOffset> CREATOR = new Parcelable.Creator<WbGainOffset>() {
        @Override
        public WbGainOffset createFromParcel(Parcel in) {
            return new WbGainOffset(in);
        }

        @Override
        public WbGainOffset[] newArray(int size) {
            return new WbGainOffset[size];
        }
    };
}
