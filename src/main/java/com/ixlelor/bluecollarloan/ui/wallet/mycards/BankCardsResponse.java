/*
 * Turns the bank-card list reply into BankCard objects for display: each entry gets a card-type
 * label and a masked number that shows only the last four characters of replaced_card.
 */
package com.ixlelor.bluecollarloan.ui.wallet.mycards;

import java.util.ArrayList;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡返回信息
 */

public class BankCardsResponse extends JsonResolver<JSONObject> {

    public ArrayList<BankCard> cards;

    @Override
    public boolean parseData(JSONObject obj) throws JSONException {

        boolean result = false;

        resultCode = obj.getInt("result");
        resultInfo = obj.getString("res_info");

        if (resultCode == 0) {

            // A zero result without a bankcards array still succeeds but leaves cards null, which
            // the card screen treats the same as an empty list.
            JSONArray carray = obj.optJSONArray("bankcards");
            if (carray != null) {
                cards = new ArrayList<>();
                int s = carray.length();
                for (int i = 0; i < s; i++) {
                    JSONObject cobj = carray.optJSONObject(i);
                    BankCard bankCard = new BankCard();
                    bankCard.index = cobj.optInt("index");
                    bankCard.iconUrl = cobj.optString("icon").trim();
                    bankCard.bankName = cobj.optString("bank_name").trim();
                    String type = cobj.optString("card_type").trim();
                    // Any card_type containing "dit" (for example "credit") gets the credit-card
                    // label; every other value, including an empty one, gets the debit-card label.
                    if(type.contains("dit")){
                        bankCard.cardType = "信用卡";
                    }else{
                        bankCard.cardType = "储蓄卡";
                    }
                    bankCard.backgroundUrl = cobj.optString("background").trim();
                    bankCard.style = cobj.optString("style").trim();

                    String num = cobj.optString("replaced_card").trim();

                    int l = num.length();
                    // For replaced_card "12345678" the number becomes "****  ****  ****  5678";
                    // shorter strings are appended whole, and an empty one leaves just the mask.
                    if(l >= 4){
                        bankCard.maskedNumber = "****  ****  ****  " + num.substring(l-4,l);
                    }else{
                        bankCard.maskedNumber = "****  ****  ****  " + num;
                    }

                    cards.add(bankCard);
                }
            }

            result = true;

        }
        return result;

    }
}
