/*
 * Holds one update-check result and parcels it so it can travel in an Intent. The getters are
 * aliases over a few fields: the download URL and the file key are both link, content and
 * description are both content, and two getters return versionCode. getVersionName prefers title.
 */
package com.ixlelor.bluecollarloan.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 版本更新信息，由 UpdateCheckResponse 解析，经 Intent 传给 DownloadUpdateService
 */
public class UpdateInfo implements Parcelable {
    public boolean forceUpdate;
    public boolean needUpdate;
    public String content;
    public String link;
    public String title;
    public String versionCode;
    public String md5;
    public String remark;
    public int systemCode;
    public ArrayList<String> channelCodes;

    public UpdateInfo() {
    }

    protected UpdateInfo(Parcel in) {
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        forceUpdate = in.readByte() != 0;
        needUpdate = in.readByte() != 0;
        content = in.readString();
        link = in.readString();
        title = in.readString();
        versionCode = in.readString();
        md5 = in.readString();
        remark = in.readString();
        systemCode = in.readInt();
        // createStringArrayList pairs with writeStringList, and a null channelCodes list is
        // written and read back as null.
        channelCodes = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
        dest.writeByte((byte) (needUpdate ? 1 : 0));
        dest.writeString(content);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(versionCode);
        dest.writeString(md5);
        dest.writeString(remark);
        dest.writeInt(systemCode);
        dest.writeStringList(channelCodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    /** 下载地址，也是下载记录的键 */
    public String getDownloadUrl() {
        return link;
    }

    public String getFileKey() {
        // Returns the same value as getDownloadUrl, so a record stored under the file key can be
        // found from the URL.
        return link;
    }

    public String getMd5() {
        return md5;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return content;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public boolean isForce() {
        return forceUpdate;
    }

    /** 忽略列表按此值写入和读取 */
    public String getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return versionCode;
    }

    public String getVersionName() {
        // An empty or null title falls back to versionCode. For example, an empty title with
        // versionCode "25" gives "25".
        return TextUtils.isEmpty(title) ? versionCode : title;
    }
}
