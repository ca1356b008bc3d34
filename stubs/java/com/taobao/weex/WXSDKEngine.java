// Stand-in for the Weex SDK (com.taobao.weex), not served here.
package com.taobao.weex;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;

public class WXSDKEngine {
    private static IActivityNavBarSetter sActivityNavBarSetter;

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sActivityNavBarSetter = setter;
    }
}
