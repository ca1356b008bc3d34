/*
 * Parses one page of search results. For result 0 it reads total_num and offset, turns each
 * result_rows object into a SearchResultItem, and reports success even when no rows came back. The
 * echoed offset lets the caller match a reply to the page it asked for.
 */
package com.ixlelor.bluecollarloan.ui.search.engine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.ui.search.result.SearchResultItem;

public class SearchResponse extends JsonResolver<JSONObject> {
    public int offset;
    public int total;
    public List<SearchResultItem> items;

    @Override
    public boolean parseData(JSONObject json) throws JSONException {

        resultCode = json.getInt("result");
        resultInfo = json.getString("res_info");

        boolean succ = false;
        if (resultCode == 0) {
            total = json.optInt("total_num");
            offset = json.optInt("offset");
            JSONArray arr = json.optJSONArray("result_rows");
            if (!ObjectUtil.isEmpty(arr)) {
                // items is set only when rows exist, so after an empty successful page it stays
                // null on a new object.
                items = new ArrayList<SearchResultItem>();
                for (int index = 0; index < arr.length(); index++) {
                    // optJSONObject gives null for rows that are not objects, and those rows are
                    // skipped, so items can be shorter than result_rows.
                    JSONObject itemObj = arr.optJSONObject(index);
                    if (itemObj != null) {
                        SearchResultItem item = new SearchResultItem();
                        item.url = itemObj.optString("sku_url");
                        // Only stock_flag 1 means in stock; an absent flag or any other value
                        // gives false. In stock hides the overlay layer.
                        item.layerHidden = itemObj.optInt("stock_flag") == 1;
                        item.title = itemObj.optString("product_name");
                        item.subTitle = itemObj.optString("feature_value");
                        item.imageUrl = itemObj.optString("sku_pic");
                        item.price = itemObj.optString("fq_cal");
                        items.add(item);
                    }
                }
            }
            succ = true;
        }
        return succ;
    }
}
