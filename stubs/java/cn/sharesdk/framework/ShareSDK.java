// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): no share platforms here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static boolean inited;

    /**
     * Only sets a flag; ShareSDK itself prepares its platforms in this call.
     */
    public static void initSDK(Context context) {
        inited = true;
    }
}
