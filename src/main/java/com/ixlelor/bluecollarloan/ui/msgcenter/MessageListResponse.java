/*
 * Parses a message-list reply. result and res_info are read from every reply, and getInt and
 * getString throw JSONException if either is absent. Only when result is 0 are total_num and each
 * result_rows object turned into a MessageItem. Returns true only for result 0; otherwise items
 * and total keep their previous values.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

public class MessageListResponse extends JsonResolver<JSONObject>{

	public List<MessageItem> items;
	public int total;
	
	@Override
	public boolean parseData(JSONObject json) throws JSONException {
		boolean succ = false;
		resultCode = json.getInt("result");
		resultInfo = json.getString("res_info");
		
		if(resultCode == 0){
			succ = true;
			total = json.optInt("total_num");
	    	
	    	// A fresh list is made on success even when result_rows is missing, so a successful
	    	// parse always leaves items non-null, though possibly empty.
	    	items = new ArrayList<MessageItem>();
	        JSONArray arr = json.optJSONArray("result_rows");
	        if(arr != null){
	            for(int i=0; i < arr.length(); ++i){
	            	JSONObject elem = (JSONObject)arr.get(i);
	            	
	                if(elem == null){
	                	continue;
	                }
	                
	                MessageItem item = new MessageItem();
	                item.index = elem.optInt("index");
	                item.msgId = elem.optString("msg_id");
	                item.msgType = elem.optString("msg_type");
	                item.title = elem.optString("title");
	                item.imgUrl = elem.optString("img_url");
	                item.detail = elem.optString("detail");
	                item.url = elem.optString("url");
	                // server sends seconds, stored as milliseconds
	                item.createTime = elem.optLong("create_time") * 1000;

	                items.add(item);
	            }
	        }
		}
		return succ;
	}

}
