package com.ixlelor.bluecollarloan.network;

import com.ixlelor.bluecollarloan.network.base.JsonResolver;

/**
 * Both methods run on the main thread through SceneHandler. A cancel arrives as code -1, the same
 * as a JSON parse error, unless the scene was released first.
 */
public interface NetCallBack<T extends JsonResolver> {
	/**
	 * 
	 * @param data 服务器返回数据
	 * @param net 用于取消
	 */
	void onSuccess(T data, NetSceneBase net);
	/**
	 * @param code 失败码,在NetSceneBase中，有五种可能分别是
	 * <b>-1</b>为json解析错误<br> <b>-7</b>为超时<br> <b>-8</b>为无网络<br>
	 * <b>-9</b>为网络错误，解析HTTP失败（HTTP非200）,<br><b>-4</b>为服务端无返回参数<br>
	 * else 服务器返回的错误码<br>
	 * 但由于服务器会对一些错误信息作提取合并处理，有可能与你对应不起来
	 * @param failInfo 用户失败信息
	 * @param net 用于取消
	 */
	void onFailed(int code, String failInfo, NetSceneBase net);
}
