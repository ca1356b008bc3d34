/*
 * Maps client-side failure codes to localized text. The table is filled once, when the class
 * loads, from the app's resources, so a BaseApp instance must already exist. getMessage falls back
 * to the unknown-error string for any other code. For example, getMessage(-7) gives the time-out
 * text, and getMessage(1001) gives the same text as -4.
 */
package com.ixlelor.bluecollarloan.network;

import android.content.res.Resources;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    private static final Map<Integer,String> messages = new HashMap<Integer,String>(10) {
        {
            //解析失败
            Resources resources = BaseApp.getInstance().getResources();
            put(-1, resources.getString(R.string.error_json));
            //超时
            put(-7, resources.getString(R.string.error_time_out));
            //无网络
            put(-8, resources.getString(R.string.error_network_local));
            //服务器错误
            put(-9, resources.getString(R.string.error_network_server));
            //服务端无返回
            put(-4, resources.getString(R.string.error_unknown));
            //空数据
            put(-3, resources.getString(R.string.empty_data));
        }
    };
    public static String getMessage(int code) {
        return messages.containsKey(code) ? messages.get(code) : BaseApp.getInstance()
                .getResources().getString(R.string.error_unknown);
    }
}
