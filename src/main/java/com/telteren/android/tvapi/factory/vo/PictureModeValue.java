/*
 * Holds five short values and moves them through a Parcel in field order. Each short is widened to
 * an int on write and narrowed back on read. writeToParcel and the Parcel constructor must keep
 * the same order, first to fifth, or values land in the wrong fields.
 */
package com.telteren.android.tvapi.factory.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureModeValue implements Parcelable {
    public short first;
    public short second;
    public short third;
    public short fourth;
    public short fifth;

    public PictureModeValue() {
        first = 0;
        second = 0;
        third = 0;
        fourth = 0;
        fifth = 0;
    }

    private PictureModeValue(Parcel in) {
        // The cast keeps the low 16 bits. A value that was a short when written always fits, e.g.
        // -5 goes out as int -5 and comes back as -5.
        first = (short) in.readInt();
        second = (short) in.readInt();
        third = (short) in.readInt();
        fourth = (short) in.readInt();
        fifth = (short) in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(first);
        parcel.writeInt(second);
        parcel.writeInt(third);
        parcel.writeInt(fourth);
        parcel.writeInt(fifth);
    }

    public static final Parcelable.Creator<PictureModeValue> CREATOR = new Parcelable.Creator<PictureModeValue>() {
        @Override
        public PictureModeValue createFromParcel(Parcel in) {
            return new PictureModeValue(in);
        }

        @Override
        public PictureModeValue[] newArray(int size) {
            return new PictureModeValue[size];
        }
    };
}
