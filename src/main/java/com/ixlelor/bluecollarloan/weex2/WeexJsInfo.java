/*
 * Holds one JS package's metadata: name, md5, version, key, enabled flag, page-header flag and
 * download URL. It moves between components as a Parcelable, written and read in the same fixed
 * field order.
 */
package com.ixlelor.bluecollarloan.weex2;

import android.os.Parcel;
import android.os.Parcelable;

public class WeexJsInfo implements Parcelable {

    //js包的name
    public String name;

    //js包的md5值
    public String md5 = "";

    //js包的version
    public int jsVersion;

    //js包的key
    public String jsKey;

    //js包是否有效
    public boolean jsEnable;

    //js包是否显示pagerHeader
    public boolean showPageHeader;

    //js下载链接
    public String jsDownloadUrl;

    @Override
    public String toString() {
        return "["
                + name
                + " weexJsMd5:"
                + md5
                + " weexJsVersion:"
                + jsVersion
                + "weexJsKey:"
                + jsKey

                + "weexJsDownloadUrl:"
                + jsDownloadUrl
                + " weexJsEnable:"
                + jsEnable
                + " weexJsshowPageHeader:"
                + showPageHeader
                + "]";
    }

    /**
     * The read order must match writeToParcel exactly: name, md5, jsVersion, jsKey, jsEnable,
     * jsDownloadUrl, showPageHeader.
     */
    private WeexJsInfo(Parcel in) {
        name = in.readString();
        md5 = in.readString();
        jsVersion = in.readInt();
        jsKey = in.readString();
        // Booleans travel as one byte each; any nonzero byte reads as true.
        jsEnable = in.readByte() != 0;
        jsDownloadUrl = in.readString();
        showPageHeader = in.readByte() != 0;
    }

    /**
     * Leaves md5 as an empty string and every other field at its default.
     */
    public WeexJsInfo() {
    }

    @Override
    public int describeContents() {
        // No flags are reported, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(md5);
        dest.writeInt(jsVersion);
        dest.writeString(jsKey);
        dest.writeByte((byte) (jsEnable ? 1 : 0));
        dest.writeString(jsDownloadUrl);
        dest.writeByte((byte) (showPageHeader ? 1 : 0));
    }

    /**
     * Parcelable readers find this static field to rebuild instances and arrays.
     */
    public static final Creator<WeexJsInfo> CREATOR = new Creator<WeexJsInfo>() {
        @Override
        public WeexJsInfo createFromParcel(Parcel in) {
            return new WeexJsInfo(in);
        }

        @Override
        public WeexJsInfo[] newArray(int size) {
            return new WeexJsInfo[size];
        }
    };
}
