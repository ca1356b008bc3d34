/*
 * Describes one tab of the home screen's bottom bar, filled by HomeConfigResult from one
 * bottom_config entry, and Parcelable so tab lists can move between components. The parcel
 * constructor reads the eleven fields in exactly the order writeToParcel writes them, with the
 * boolean carried as a byte; adding or moving a field needs the same change in both.
 */
package com.ixlelor.bluecollarloan.ui.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页底部导航栏的一个Tab（bottom_config 的一项）
 */
public class BottomTab implements Parcelable {
    public String imgUrl;
    public String imgOnUrl;
    public String bigImgUrl;
    public String bigImgOnUrl;
    /** bottom_config key */
    public String tabName;
    public String title;
    public String titleColor;
    public String titleOnColor;
    public String url;
    /**
     * True only when the server's h5_enabled is 1.
     */
    public boolean h5Enabled;
    /** 0-based */
    public int position;

    public BottomTab() {
    }

    protected BottomTab(Parcel in) {
        imgUrl = in.readString();
        imgOnUrl = in.readString();
        bigImgUrl = in.readString();
        bigImgOnUrl = in.readString();
        tabName = in.readString();
        title = in.readString();
        titleColor = in.readString();
        titleOnColor = in.readString();
        url = in.readString();
        h5Enabled = in.readByte() != 0;
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(imgOnUrl);
        dest.writeString(bigImgUrl);
        dest.writeString(bigImgOnUrl);
        dest.writeString(tabName);
        dest.writeString(title);
        dest.writeString(titleColor);
        dest.writeString(titleOnColor);
        dest.writeString(url);
        // Written as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (h5Enabled ? 1 : 0));
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BottomTab> CREATOR = new Creator<BottomTab>() {
        @Override
        public BottomTab createFromParcel(Parcel in) {
            return new BottomTab(in);
        }

        @Override
        public BottomTab[] newArray(int size) {
            return new BottomTab[size];
        }
    };
}
