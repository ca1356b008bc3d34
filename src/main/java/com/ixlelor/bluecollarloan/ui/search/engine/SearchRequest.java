/*
 * Builds and sends the signed product search call. Keyword, search URL, offset, sort order and the
 * chosen filters go out as one request, queued on the network pool, and the reply is parsed into
 * SearchResponse for the callback. Filters travel as a JSON array string of
 * filter_key/filter_value pairs, and the price bounds are also sent as separate left_amount and
 * right_amount fields.
 */
package com.ixlelor.bluecollarloan.ui.search.engine;

import android.text.TextUtils;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.network.SignedRequest;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRequest extends NormalJsonScene {

    public SearchRequest() {
        super(SearchResponse.class);
        this.setTimeOut(8000, false);
    }

    public long requestSearch(NetCallBack callBack, String keyword, String searchUrl, int offset, String
            sort, Map<String, String> filterParams) {
        setCallBack(callBack);

        JSONArray filterList = null;
        if (!ObjectUtil.isEmpty(filterParams)) {
            try {
                // only set when every entry was converted
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> entry : filterParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with null or empty values are left out. For example, {brand=x,
                    // color=""} becomes [{"filter_key":"brand","filter_value":"x"}]. When
                    // left_amount and right_amount are present in the map, they appear both in
                    // this array and in their own fields.
                    if (!TextUtils.isEmpty(value)) {

                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("filter_key", key);
                        jsonObj.put("filter_value", value);
                        list.put(jsonObj);
                    }
                }
                filterList = list;
            } catch (Exception e) {
            }
        }

        // A null map and a missing key both become an empty string, so both price fields are
        // always sent.
        String leftAmount = filterParams == null ? "" : filterParams.get("left_amount");
        leftAmount = leftAmount == null ? "" : leftAmount;
        String rightAmount = filterParams == null ? "" : filterParams.get("right_amount");
        rightAmount = rightAmount == null ? "" : rightAmount;
        postData = SignedRequest.buildRequest("search",
                "action", "skuListQueryAction",
                "key_word", keyword,
                "search_url", searchUrl,
                "offset", (offset + ""),
                "sort", sort,
                "filter_list", filterList == null ? "" : filterList.toString(),
                "left_amount", leftAmount,
                "right_amount", rightAmount
        );
        NetThreadPool.execute(this);
        return getId();
    }

}
