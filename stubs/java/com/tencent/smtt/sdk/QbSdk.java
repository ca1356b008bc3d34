// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.QbSdk: no X5 core here, the system WebView is always used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public static void forceSysWebView() {
    }

    public static void preInit(Context context) {
    }
}
