/*
 * Parses the confirm-case JSON into a BorrowConfig and builds the lookup maps that BorrowConfig's
 * getters read. A nonzero result leaves borrowConfig null and returns false. With result 0, each
 * top-level section may be absent except default_fq_num. Money values are formatted once here as
 * text with two decimals, so the screens only display strings.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 确认借款信息响应
 * <p>
 */
public class ConfirmBorrowResponse extends JsonResolver<JSONObject> {

    public BorrowConfig borrowConfig;

    @Override
    public boolean parseData(JSONObject response) throws JSONException {
        boolean isSuccess = false;
        // getInt and getString throw JSONException when result or res_info is missing.
        resultCode = response.getInt("result");
        resultInfo = response.getString("res_info");
        if (resultCode == 0) {
            borrowConfig = new BorrowConfig();
            JSONObject dayConfig = response.optJSONObject("day_cfg");
            if (dayConfig != null) {
                // optInt gives 0 for any missing day field.
                borrowConfig.maxDays = dayConfig.optInt("cash_max_day");
                borrowConfig.minDays = dayConfig.optInt("cash_min_day");
                borrowConfig.defaultDays = dayConfig.optInt("cash_default_day");
            }
            JSONObject dayFeeConfig = response.optJSONObject("day_fee_cfg");
            if (dayFeeConfig != null) {
                JSONArray simpleDayFeeConfig = dayFeeConfig.optJSONArray("simple_day_fee_cfg");
                if (simpleDayFeeConfig != null) {
                    borrowConfig.dayFeeMap = new HashMap<>();
                    for (int i = 0; i < simpleDayFeeConfig.length(); i++) {
                        // getJSONObject throws for an entry that is not an object, which fails the
                        // whole parse.
                        JSONObject configItem = simpleDayFeeConfig.getJSONObject(i);
                        if (configItem != null) {
                            // The server's index string becomes the map key as it is. It must
                            // match the amount_0_0_days form that getDayFee builds.
                            String index = configItem.optString("index");
                            // The fee is stored as text with two decimals, so 12.5 becomes
                            // "12.50".
                            String value = String.format("%.2f", configItem.optDouble("value"));
                            borrowConfig.dayFeeMap.put(index, value);
                        }
                    }
                }
            }
            JSONArray fqList = response.optJSONArray("fq_list");
            if (fqList != null) {
                borrowConfig.fqList = new int[fqList.length()];
                for (int i = 0; i < fqList.length(); i++) {
                    borrowConfig.fqList[i] = fqList.getInt(i);
                }
            }
            // getInt throws when default_fq_num is missing, so the parse fails even when result is
            // 0.
            borrowConfig.defaultFqNum = response.getInt("default_fq_num");
            JSONArray fqFeeConfig = response.optJSONArray("fq_fee_cfg");
            if (fqFeeConfig != null) {
                borrowConfig.monthPayMap = new HashMap<>();
                borrowConfig.repayListMap = new HashMap<>();
                for (int i = 0; i < fqFeeConfig.length(); i++) {
                    JSONObject configItem = fqFeeConfig.optJSONObject(i);
                    if (configItem != null) {
                        // One index is the key for both the monthly payment and the schedule.
                        // Entries without repay_list get no schedule, and showRepayDetail shows a
                        // toast for them.
                        String index = configItem.optString("index");
                        String value = String.format("%.2f", configItem.optDouble("mon_pay"));
                        borrowConfig.monthPayMap.put(index, value);

                        JSONArray repayList = configItem.optJSONArray("repay_list");
                        if (repayList != null) {
                            ArrayList<RepayItem> list = new ArrayList<>();
                            for (int j = 0; j < repayList.length(); j++) {
                                JSONObject repayItem = repayList.optJSONObject(j);
                                if (repayItem != null) {
                                    int repayIndex = repayItem.optInt("index");
                                    String capital = String.format("%.2f", repayItem.optDouble("capital"));
                                    String fee = String.format("%.2f", repayItem.optDouble("mon_fee"));
                                    // Each row is formatted for display here, so index 2, capital
                                    // 500 and fee 15 give "2期", "500.00元" and "15.00元".
                                    list.add(new RepayItem(repayIndex + "期", capital + "元", fee + "元"));
                                }
                            }
                            borrowConfig.repayListMap.put(index, list);
                        }
                    }
                }
            }
            // readProtocol opens nothing when this value is empty.
            borrowConfig.protocolUrl = response.optString("protocols_url");
            isSuccess = true;
        }
        return isSuccess;
    }
}
