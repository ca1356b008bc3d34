/*
 * Parses the borrowing configuration reply. It reads the result code and message, and when the
 * code is 0 it fills a BorrowCashItem with login state, wallet status, amount limits, the sku list
 * with fee ids and the bound card. A reply that says the user is not logged in also marks the
 * local UserSession as logged out. parseData returns true only for result 0.
 */
package com.ixlelor.bluecollarloan.ui.wallet.cash;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 借款信息解析结果
 */
public class CashInfoResponse extends JsonResolver<JSONObject> {

    public BorrowCashItem cashInfo;

    /**
     * 子类实现解析 json 的方法
     *
     * @param jsonData   json 对应的对象
     * @return 是否解析成功
     */
    @Override
    public boolean parseData(JSONObject jsonData) throws JSONException {
        boolean parseSuccess = false;
        // getInt and getString throw JSONException when result or res_info is missing, so such a
        // reply fails before any field is filled.
        resultCode = jsonData.getInt("result");

        resultInfo = jsonData.getString("res_info");

        // For any nonzero result cashInfo stays null and false is returned.
        if(0 == resultCode){
            cashInfo = new BorrowCashItem();
            cashInfo.tips = jsonData.optString("protocols_tips").trim();
            cashInfo.loggedIn = jsonData.optInt("is_login") == 1;
            //未登录，同步本地登录状态
            if (!cashInfo.loggedIn){
                UserSession.getInstance().setLoggedIn(false);
            }
            cashInfo.pocketStatus = jsonData.optInt("pocket_status");
            cashInfo.activeUrl = jsonData.optString("active_url");

            JSONObject object = jsonData.optJSONObject("amount_cfg");
            if (object != null) {
                // Logged-in users get their personal limits; anonymous users get the general ones,
                // with the default set to the maximum.
                if(cashInfo.loggedIn){
                    cashInfo.maxAmount = object.optInt("user_max_amount");
                    cashInfo.minAmount = object.optInt("user_min_amount");
                    cashInfo.defaultAmount = object.optInt("user_default_amount");
                }else{
                    cashInfo.maxAmount = object.optInt("cash_max_amount");
                    cashInfo.minAmount = object.optInt("cash_min_amount");
                    cashInfo.defaultAmount = cashInfo.maxAmount;
                }

                // The default is clamped to the maximum, e.g. default 5000 with max 3000 becomes
                // 3000; it is not clamped to the minimum.
                if(cashInfo.defaultAmount > cashInfo.maxAmount){
                    cashInfo.defaultAmount = cashInfo.maxAmount;
                }

                Log.i(tag,"parseData----->mBorrowCashItem.mDefaultAmount:"+cashInfo.defaultAmount);
            }

            JSONArray array = jsonData.optJSONArray("pocket_sku_cfg");
            if (array != null) {
                // LinkedHashMap keeps array order, which sets the tab order on screen; a repeated
                // sku_id overwrites the name but keeps its first position.
                cashInfo.skuNames = new LinkedHashMap<>();
                cashInfo.feeIds = new HashMap<>();

                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj != null) {
                        String skuId = obj.optString("sku_id").trim();
                        String usage = obj.optString("product_name").trim();
                        String feeId = obj.optString("fee_id").trim();

                        cashInfo.skuNames.put(skuId, usage);
                        cashInfo.feeIds.put(skuId, feeId);
                    }
                }
            }

            JSONObject userBankCardObj = jsonData.optJSONObject("user_bankcard");
            if (userBankCardObj != null) {
                cashInfo.cardIndex = userBankCardObj.optInt("index");
                cashInfo.bankIconUrl = userBankCardObj.optString("icon").trim();
                cashInfo.bankName = userBankCardObj.optString("name").trim();

                String encryHoler = userBankCardObj.optString("replaced_card").trim();
                // Only the last four characters are kept, e.g. a 16-character masked number gives
                // its characters 13 to 16; shorter strings leave bankEndNum unset.
                int holderLen = encryHoler.length();
                if (holderLen >= 4)
                    cashInfo.bankEndNum = encryHoler.substring(holderLen - 4, holderLen);
            }

            parseSuccess = true;
        }

        return parseSuccess;
    }
}
