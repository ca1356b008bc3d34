// Stand-in for the Weex SDK (com.taobao.weex), not served here.
package com.taobao.weex.dom;

public class WXDomObject {
}
