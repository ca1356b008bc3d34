/*
 * Holds one bank card's display data and writes it to a Parcel so it can travel between
 * components.
 */
package com.ixlelor.bluecollarloan.ui.wallet.mycards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行卡信息
 */
public class BankCard implements Parcelable {
    public int index;
    public String iconUrl, bankName, cardType, backgroundUrl, style, maskedNumber;

    /**
     * The empty constructor lets callers fill the public fields one by one.
     */
    public BankCard() {
    }

    protected BankCard(Parcel in) {
        // Field order must match writeToParcel exactly: index first as an int, then the six
        // strings in declaration order. A mismatch shifts every later value.
        index = in.readInt();
        iconUrl = in.readString();
        bankName = in.readString();
        cardType = in.readString();
        backgroundUrl = in.readString();
        style = in.readString();
        maskedNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(iconUrl);
        dest.writeString(bankName);
        dest.writeString(cardType);
        dest.writeString(backgroundUrl);
        dest.writeString(style);
        dest.writeString(maskedNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds each card through the Parcel constructor, so both share the same field order.
     */
    public static final Creator<BankCard> CREATOR = new Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel in) {
            return new BankCard(in);
        }

        @Override
        public BankCard[] newArray(int size) {
            return new BankCard[size];
        }
    };
}
