package com.evvato.netlogic.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payload of NetServiceAidl2.send: the bytes of one ControlPack, written as one byte array.
 */
public class ByteArrayData implements Parcelable {
    private byte[] data;

    public ByteArrayData() {
    }

    protected ByteArrayData(Parcel in) {
        data = in.createByteArray();
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ByteArrayData> CREATOR = new Creator<ByteArrayData>() {
        @Override
        public ByteArrayData createFromParcel(Parcel in) {
            return new ByteArrayData(in);
        }

        @Override
        public ByteArrayData[] newArray(int size) {
            return new ByteArrayData[size];
        }
    };
}
