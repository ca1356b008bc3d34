/*
 * Parses the add-card page data into a BankCardInfo. It holds the user name, the ID number and
 * phone number with their middles replaced by asterisks, and the bank list split into parallel
 * name and code lists. Success needs result 0 and a bank_list object. user_info is optional; when
 * it is absent the user fields stay null.
 */
package com.ixlelor.bluecollarloan.ui.wallet.addcard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.ErrorMessages;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * 银行卡列表响应数据
 */
public class BankCardListResponse extends JsonResolver<JSONObject> {

    //银行卡信息
    public BankCardInfo cardInfo;

    @Override
    public boolean parseData(JSONObject data) throws JSONException {
        boolean success = false;

        this.resultCode = data.getInt("result");
        this.resultInfo = data.getString("res_info");
        if (resultCode == 0) {
            this.cardInfo = new BankCardInfo();
            JSONObject userData = data.optJSONObject("user_info");
            if (userData != null) {
                //用户名字
                this.cardInfo.userName = userData.optString("name").trim();
                //证件号码
                String realId = userData.optString("credit_id").trim();
                StringBuffer buffer = new StringBuffer();
                //xxxxxx****xx
                //处理显示证件号码格式

                for (int i = 0; i < realId.length(); i++) {
                    // Keeps the first six and last two characters. An 18-character ID becomes 6
                    // characters, ten asterisks and 2 characters, while an ID of 8 or fewer
                    // characters stays unmasked.
                    if (i < 6 || i >= realId.length() - 2) {
                        buffer.append(realId.charAt(i));
                       continue;
                    }
                    buffer.append('*');
                }
                this.cardInfo.maskedCreditId = buffer.toString();
                // Empties the buffer so it can be reused for the mobile number.
                buffer.delete(0, buffer.length());
                String realMobile = userData.optString("mobile").trim();
                for (int i = 0; i < realMobile.length(); i++) {
                    // Keeps three leading and two trailing characters, so an 11-digit number shows
                    // 3 digits, 6 asterisks and 2 digits.
                    if (i < 3 || i >= realMobile.length() - 2) {
                        buffer.append(realMobile.charAt(i));
                        continue;
                    }
                    buffer.append('*');
                }
                //手机号，用*掩盖
                this.cardInfo.maskedMobile = buffer.toString();
            }

            //银行列表
            JSONObject bankData = data.optJSONObject("bank_list");
            if (bankData == null) {
                // A missing bank list fails with the message ErrorMessages gives for -3, while
                // resultCode itself stays 0.
                this.resultInfo = ErrorMessages.getMessage(-3);
                return success;
            }

            //银行名称集合
            cardInfo.bankNames = new ArrayList<>();
            //银行代码集合
            cardInfo.bankCodes = new ArrayList<>();

            // Walks the keys of bank_list and appends each name and code together, so the two
            // lists stay aligned in the order JSONObject.names returns.
            JSONArray names = bankData.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    JSONObject bankObj = bankData.optJSONObject((String) names.get(i));

                    //银行名称
                    String name = bankObj.optString("name").trim();
                    cardInfo.bankNames.add(name);
                    String type = bankObj.optString("cft_type").trim();
                    cardInfo.bankCodes.add(type);
                }
            }

            success = true;
        }
        return success;
    }
}
