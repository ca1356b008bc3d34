/*
 * Holds the four strings of an ID-card recognition result and carries them between components as a
 * Parcelable. The parcel constructor reads type, name, number and imageUrl in the same order
 * writeToParcel writes them; a new field must go into both at the same position, or every later
 * field is read into the wrong member.
 */
package com.ixlelor.bluecollarloan.face.idcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 身份证识别结果
 */
public class IDCardInfo implements Parcelable {
    public String type, name, number, imageUrl;

    public IDCardInfo() {
    }

    protected IDCardInfo(Parcel in) {
        type = in.readString();
        name = in.readString();
        number = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IDCardInfo> CREATOR = new Creator<IDCardInfo>() {
        @Override
        public IDCardInfo createFromParcel(Parcel in) {
            return new IDCardInfo(in);
        }

        @Override
        public IDCardInfo[] newArray(int size) {
            return new IDCardInfo[size];
        }
    };
}
