/*
 * Parses the search-bar reply. A result of 0 succeeds and copies the title and search word; any
 * other code leaves them unchanged, and a missing "result" or "res_info" throws JSONException.
 */
package com.ixlelor.bluecollarloan.ui.shopping;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

public class SearchBarInfoResponse extends JsonResolver<JSONObject> {

    /**
     * Both fields start empty, so readers see "" rather than null before any successful parse.
     */
    public String title = "";
    public String searchWord = "";

    public SearchBarInfoResponse() {
    }

    @Override
    public boolean parseData(JSONObject root) throws JSONException {
        boolean isSuccess = false;
        resultCode = root.getInt("result");
        resultInfo = root.getString("res_info");

        if (resultCode == 0) {
            isSuccess = true;
            title = root.optString("title");
            searchWord = root.optString("search_word");


        }
        return isSuccess;
    }
}
