// Stand-in for the Weex SDK (com.taobao.weex), not served here.
package com.taobao.weex.common;

public abstract class WXModule {
}
