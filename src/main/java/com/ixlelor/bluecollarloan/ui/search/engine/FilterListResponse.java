/*
 * Turns a filter-list reply into FilterGroup objects, each holding its selectable FilterItem
 * values, plus a map from each row's filter key to an empty default. A reply counts as successful
 * whenever result is 0, with or without rows. An empty or missing result_rows leaves both fields
 * as they were, which is null on a new object.
 */
package com.ixlelor.bluecollarloan.ui.search.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.ui.search.filter.FilterGroup;
import com.ixlelor.bluecollarloan.ui.search.filter.FilterItem;

public class FilterListResponse extends JsonResolver<JSONObject> {

    public List<FilterGroup> filterGroups;
    public Map<String, String> filterDefaults;

    @Override
    public boolean parseData(JSONObject json) throws JSONException {
        resultCode = json.getInt("result");
        resultInfo = json.getString("res_info");
        boolean succ = false;
        if (resultCode == 0) {
            JSONArray arr = json.optJSONArray("result_rows");
            if (ObjectUtil.isEmpty(arr)) {
                succ = true;
            } else {
                // Both collections are built only when rows exist, so callers must handle null
                // after a successful reply with no rows.
                filterDefaults = new HashMap<String, String>();
                filterGroups = new ArrayList<FilterGroup>();
                for (int i = 0; i < arr.length(); i++) {
                    // getJSONObject throws JSONException for a row that is not an object, which
                    // ends the whole parse.
                    JSONObject filterJson = arr.getJSONObject(i);
                    if (filterJson != null) {
                        FilterGroup group = new FilterGroup();
                        group.title = filterJson.optString("filter_title");
                        group.key = filterJson.optString("filter_key");
                        // Each row's key gets an empty default before its values are checked. For
                        // example, a row whose filter_value array is empty adds its key here but
                        // adds no group below.
                        filterDefaults.put(group.key, "");
                        JSONArray valueArr = filterJson.optJSONArray("filter_value");
                        if (!ObjectUtil.isEmpty(valueArr)) {
                            group.items = new ArrayList<FilterItem>();
                            for (int j = 0; j < valueArr.length(); j++) {
                                // optJSONObject returns null for entries that are not objects;
                                // those entries are skipped rather than failing the parse.
                                JSONObject valJson = valueArr.optJSONObject(j);
                                if (valJson != null) {
                                    FilterItem item = new FilterItem();
                                    item.value = valJson.optString("key");
                                    item.label = valJson.optString("title");
                                    group.items.add(item);
                                }
                            }
                            // A group is kept only when filter_value has at least one entry.
                            filterGroups.add(group);
                        }
                    }
                }
                succ = true;
            }
        }
        return succ;
    }
}
