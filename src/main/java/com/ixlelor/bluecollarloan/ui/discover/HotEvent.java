/*
 * Parses the hot-events response into a list of HotEvent items, with the same class serving as
 * both the response envelope and each entry.
 */
package com.ixlelor.bluecollarloan.ui.discover;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

public class HotEvent extends JsonResolver<JSONObject> {

    public int index;
    public String msgId;
    public String title;
    public String imgUrl;
    public String detail;
    public String msgType;
    public String url;
    public boolean isExpired;
    public List<HotEvent> items;

    @Override
    public boolean parseData(JSONObject jsonObject) throws JSONException {
        // A missing result or res_info throws JSONException; any result other than 0 returns false
        // and leaves items null.
        resultCode = jsonObject.getInt("result");
        resultInfo = jsonObject.getString("res_info");
        if (resultCode == 0) {
            items = new ArrayList<HotEvent>();
            JSONArray itemList = jsonObject.optJSONArray("item_list");
            if (itemList != null) {
                for (int i = 0; i < itemList.length(); i++) {
                    // A missing item_list gives an empty list, and an entry that is not a JSON
                    // object makes this cast throw.
                    JSONObject object = (JSONObject) itemList.get(i);
                    if (object != null) {
                        HotEvent event = new HotEvent();
                        event.index = object.optInt("index");
                        event.msgId = object.optString("msg_id");
                        event.title = object.optString("title");
                        event.imgUrl = object.optString("img_url");
                        event.detail = object.optString("detail");
                        event.msgType = object.optString("msg_type");
                        event.url = object.optString("url");
                        // end_time is in seconds and compared with the current time in seconds.
                        // end_time 1000 at now 1001 gives -1, so the event is expired; a missing
                        // end_time reads as 0 and is also expired.
                        event.isExpired = (object.optInt("end_time") - (System.currentTimeMillis() / 1000)) < 0;
                        items.add(event);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
