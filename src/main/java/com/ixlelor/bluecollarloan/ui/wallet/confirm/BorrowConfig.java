/*
 * Holds the loan terms parsed from the confirm-case response and looks up prices by string keys
 * built from the amount and the term. Day fees, monthly payments and repayment schedules are
 * stored in maps that ConfirmBorrowResponse fills, with money already formatted as text.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请求确认借款信息获取到的数据
 * <p>
 */
public class BorrowConfig {

    public int maxDays;
    public int minDays;
    public int defaultDays;
    public int defaultFqNum;
    public String protocolUrl;
    public HashMap<String, String> dayFeeMap;
    public HashMap<String, String> monthPayMap;
    public int[] fqList;
    public HashMap<String, ArrayList<RepayItem>> repayListMap;

    public String getDayFee(int cash, int day) {
        if (cash == 0 || day == 0 || dayFeeMap == null) {
            return "0";
        }
        StringBuffer sb = new StringBuffer();
        // The key has the form amount_0_0_days, so 1000 and 14 give "1000_0_0_14". A zero input, a
        // missing map or an absent key yields "0".
        sb.append(cash).append("_0_0_").append(day);
        String fee = dayFeeMap.get(sb.toString());
        if (TextUtils.isEmpty(fee)) {
            fee = "0";
        }
        return fee;
    }

    public String getMonthPay(int cash, int fqNum) {
        if (cash == 0 || fqNum == 0 || monthPayMap == null) {
            return "0";
        }
        // monthPayMap and repayListMap share the key form amount_0_count, so 3000 and 6 give
        // "3000_0_6". getRepayList returns null where this getter returns "0".
        String index = new StringBuffer().append(cash).append("_0_").append(fqNum).toString();
        String monthPay = monthPayMap.get(index);
        if (TextUtils.isEmpty(monthPay)) {
            monthPay = "0";
        }
        return monthPay;
    }

    public ArrayList<RepayItem> getRepayList(int amount, int fqNum) {
        if (amount == 0 || fqNum == 0 || repayListMap == null) {
            return null;
        }
        String s = new StringBuffer().append(amount).append("_0_").append(fqNum).toString();
        return repayListMap.get(s);
    }
}
