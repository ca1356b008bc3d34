/*
 * Holds the settings of one home-screen button, with each field marked as an ORMLite database
 * column, and implements Parcelable so an item can travel between Android components.
 * writeToParcel and the Parcel constructor handle the same twelve fields in the same order, and
 * that shared order is the only thing tying the written bytes back to fields. A field added to the
 * class needs a matching step in both methods.
 */
package com.ixlelor.bluecollarloan.ui.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class ButtonItem implements Parcelable {
    @DatabaseField(canBeNull = false)
    public int mId;
    @DatabaseField(canBeNull = false)
    public String mKey;
    @DatabaseField(canBeNull = true)
    public String mUrl;
    @DatabaseField(canBeNull = true)
    public String mImgUrl;
    //标签
    @DatabaseField(canBeNull = true)
    public String tag;
    //显示红点
    @DatabaseField(canBeNull = true)
    public boolean mNeedDot;
    //显示字
    @DatabaseField(canBeNull = true)
    public String mText;
    /** 钱包入口光圈提示*/
    @DatabaseField(canBeNull = true)
    public String mWalletToolsTip;
    /** 钱包入口光圈提示URL*/
    @DatabaseField(canBeNull = true)
    public String mWalletToolsTipUrl;
    /** 是否显示钱包提示*/
    @DatabaseField(canBeNull = true)
    public boolean mWalletIsShowTip;
    /** 是否高亮*/
    @DatabaseField(canBeNull = true)
    public boolean mEnable;
    /** 子标题*/
    @DatabaseField(canBeNull = true)
    public String mSubText;

    /**
     * Reports only the wallet tip flag; mNeedDot and mEnable play no part.
     */
    public boolean isShowTips() {
        return mWalletIsShowTip;
    }

    /**
     * Android looks up this field by its name to rebuild ButtonItem objects from a Parcel;
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<ButtonItem> CREATOR = new Parcelable.Creator<ButtonItem>() {
        public ButtonItem createFromParcel(Parcel source) {
            return new ButtonItem(source);
        }

        public ButtonItem[] newArray(int size) {
            return new ButtonItem[size];
        }
    };

    public ButtonItem() {
    }

    //Parcelable
    @Override
    public int describeContents() {
        // Zero says the parcelled data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in ButtonItem(Parcel); a swap would shift
        // every later value into the wrong field.
        dest.writeInt(this.mId);
        dest.writeString(this.mKey);
        dest.writeString(this.mUrl);
        dest.writeString(this.mImgUrl);
        dest.writeString(this.tag);
        // Parcel has no boolean writer here, so each flag is one byte, 1 for true and 0 for false.
        dest.writeByte(this.mNeedDot ? (byte) 1 : (byte) 0);
        dest.writeString(this.mText);
        dest.writeString(this.mWalletToolsTip);
        dest.writeString(this.mWalletToolsTipUrl);
        dest.writeByte(this.mWalletIsShowTip ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (mEnable ? 1 : 0));
        dest.writeString(mSubText);
    }

    /**
     * Used by CREATOR. Any nonzero byte reads back as true, so a flag written as 1 restores to
     * true.
     */
    ButtonItem(Parcel in) {
        this.mId = in.readInt();
        this.mKey = in.readString();
        this.mUrl = in.readString();
        this.mImgUrl = in.readString();
        this.tag = in.readString();
        this.mNeedDot = in.readByte() != 0;
        this.mText = in.readString();
        this.mWalletToolsTip = in.readString();
        this.mWalletToolsTipUrl = in.readString();
        this.mWalletIsShowTip = in.readByte() != 0;
        this.mEnable = in.readByte() != 0;
        this.mSubText = in.readString();
    }
}
