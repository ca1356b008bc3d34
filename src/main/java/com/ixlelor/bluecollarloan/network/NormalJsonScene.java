/*
 * Turns a scene's JSON reply or failure code into a resolver and posts the outcome to the main
 * thread. onFailed builds a resolver holding the error text and code. onSuccess parses the reply
 * through a fresh resolver and may save the raw reply to NetCache. Either way, a message is posted
 * only when a callback is set.
 */
package com.ixlelor.bluecollarloan.network;

import org.json.JSONObject;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.base.JsonSceneBase;
import com.ixlelor.bluecollarloan.network.cache.NetCache;

/**
 * 通用的Post json数据的processor类
 *
 */
public class NormalJsonScene extends JsonSceneBase {
	protected String TAG = "NormalJsonSceneBase";

	public NormalJsonScene(Class<? extends JsonResolver> resolverClass) {
		super(resolverClass);
	}

	@Override
	protected void onFailed(int code) {
		/**此处不通过，说明用户可能取消了操作**/
		if (getCallBack() == null)
			return;

		String errorMsg = ErrorMessages.getMessage(code);
		// Server errors carry the HTTP status: status 500 gives the -9 text followed by "[500]".
		if (code == -9) {
			errorMsg = errorMsg + "[" + mNetResult.statusCode + "]";
		}

		resolver = createResolver();
		resolver.resultInfo = errorMsg;
		resolver.resultCode = code;

		sendMsg2Main(MSG_FAIL);
	}

	@Override
	protected void onSuccess(JSONObject data) {
		final NetCallBack callback = getCallBack();
		// Parsed even without a callback, so a request made only to fill the cache still writes it.
		parseData(data, callback);
	}

	protected void parseData(JSONObject data, final NetCallBack callback) {
		resolver = createResolver();
		resolver.skipSession = mUseCache;

		boolean parseResult = false;
		if (data == null) {
			/**json解析错误**/
			resolver.resultCode = -1;
		} else {
			parseResult = resolver.parse(data, getId());
			// Only a successful parse of a live reply, not one read from cache, is written back,
			// keyed by postData.
			if (parseResult && mWriteCacheFlag && !mUseCache) {
				NetCache.saveCache(resultStr, postData);
			}
			// For example, result 1001 with res_info "x" becomes "x[1001]". A null reply sets -1
			// above and never reaches this suffix.
			if (resolver.resultCode != 0 && !parseResult) {
				/**不成功时在提示信息后附上错误码**/
                resolver.resultInfo += "[" + resolver.resultCode + "]";
			}
		}
		if (callback != null)
			sendMsg2Main(parseResult == false ? MSG_FAIL : MSG_SUCCESS);
	}
}
