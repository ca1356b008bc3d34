/*
 * Carries one repayment period as display strings and can pass through a Parcel, for example as an
 * Intent extra.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 还款明细中的一期：期数、本金、手续费（均为显示文本）
 */
public class RepayItem implements Parcelable {
    public String period, capital, fee;

    public RepayItem(String period, String capital, String fee) {
        this.period = period;
        this.capital = capital;
        this.fee = fee;
    }

    protected RepayItem(Parcel in) {
        // Reads the three strings in the order writeToParcel writes them: period, capital, fee.
        // Changing one side without the other swaps the fields.
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(period);
        dest.writeString(capital);
        dest.writeString(fee);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers use this to rebuild RepayItem objects and arrays.
     */
    public static final Creator<RepayItem> CREATOR = new Creator<RepayItem>() {
        @Override
        public RepayItem createFromParcel(Parcel in) {
            return new RepayItem(in);
        }

        @Override
        public RepayItem[] newArray(int size) {
            return new RepayItem[size];
        }
    };
}
