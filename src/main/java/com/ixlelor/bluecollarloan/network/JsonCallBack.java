/*
 * Callback pair for callers that take the reply as a raw JSONObject.
 */
package com.ixlelor.bluecollarloan.network;

import org.json.JSONObject;

/**
 * 需要回调外层为json参数的接口直接实现这个接口就行
 *
 */
public interface JsonCallBack {
    void onSuccess(JSONObject jsonObject);
    /**
     * @param errorMsg 失败信息
     */
    void onFailed(String errorMsg);
}
