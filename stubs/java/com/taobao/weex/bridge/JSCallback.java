// Stand-in for the Weex SDK (com.taobao.weex), not served here.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
