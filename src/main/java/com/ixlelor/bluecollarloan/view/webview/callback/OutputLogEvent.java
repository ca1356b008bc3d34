/*
 * Writes a log line on behalf of the web page through AppLogger. The payload gives a numeric
 * level, a module name and the content; the level picks the log method, and each line is tagged
 * outputLog and formatted as [module]:content. It runs on the calling thread and sends nothing
 * back to the page.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

import org.json.JSONObject;

/**
 * <b>Title</b><br>
 * 设置日志
 */
public class OutputLogEvent extends WebViewCallback {
    public OutputLogEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        try {
            JSONObject jsonObject = new JSONObject(mJsonString);
            // A missing or non-numeric level reads as 0, so such messages are logged at verbose
            // level; values outside 0 to 3 match no case and are dropped.
            int level = jsonObject.optInt("level");
            // Absent keys become empty strings, so a message with only content is printed as
            // []:content.
            String module = jsonObject.optString("module");
            String content = jsonObject.optString("content");
            switch (level) {
                case 0:
                    AppLogger.logVerboseFormat("outputLog----->", "[%s]:%s", module, content);
                    break;
                case 1:
                    AppLogger.logInfoFormat("outputLog----->", "[%s]:%s", module, content);
                    break;
                case 2:
                    AppLogger.logWarnFormat("outputLog----->", "[%s]:%s", module, content);
                    break;
                case 3:
                    // Formatted with String.format before the call because logError is given a
                    // finished message plus a throwable, which is null here.
                    AppLogger.logError("outputLog----->", String.format("[%s]:%s", module, content), null);
                    break;
            }

        } catch (Exception e) {
            AppLogger.logError("outputLog----->", "type_caught_exception", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
