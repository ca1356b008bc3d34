/*
 * Parses a search response whose result_rows entries each have a title and an ad_url. parseData
 * reads the status fields and, only on result 0, fills items with one instance per object entry,
 * built with the two-argument constructor. The same class is both the response and the type of
 * each row, so on a row only title and adUrl are used.
 */
package com.ixlelor.bluecollarloan.ui.search.previous;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;

/**
 *
 * result_rows 条目（title、ad_url）的解析结果<p/>
 *
 */
public class SearchPreviousResponse extends JsonResolver<JSONObject> {

    public String title;
    public String adUrl;

    /**
     * Stays unassigned when result is non-zero or result_rows is absent or empty, so callers must
     * allow null.
     */
    public List<SearchPreviousResponse> items;

    public SearchPreviousResponse(String title, String adUrl) {
        this.title = title;
        this.adUrl = adUrl;
    }

    public SearchPreviousResponse() {
    }

    @Override
    public boolean parseData(JSONObject jsonObj) throws JSONException {
        // getInt and getString throw JSONException when the key is missing, so both status keys
        // are required even on failure.
        resultCode = jsonObj.getInt("result");
        resultInfo = jsonObj.getString("res_info");
        if (resultCode == 0) {
            JSONArray array = jsonObj.optJSONArray("result_rows");
            if (!ObjectUtil.isEmpty(array)) {
                items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped and do not appear in items.
                    if (obj != null) {
                        // optString gives a default instead of throwing, so a row missing title or
                        // ad_url is still added.
                        String title = obj.optString("title");
                        String adUrl = obj.optString("ad_url");
                        items.add(new SearchPreviousResponse(title, adUrl));
                    }
                }
            }
        }
        return resultCode == 0;
    }
}
