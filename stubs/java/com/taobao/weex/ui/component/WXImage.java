// Stand-in for the Weex SDK (com.taobao.weex), not served here: an image component whose host is an ImageView.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public class WXImage {
    protected Context mContext;
    protected WXDomObject mDomObj;
    protected ImageView mHost;

    public WXImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        mContext = instance.getContext();
        mDomObj = dom;
        initView();
    }

    protected void initView() {
        mHost = new ImageView(mContext);
    }

    public ImageView getView() {
        return mHost;
    }

    /**
     * Empty here; Weex's component applies the border color and width to its view.
     */
    public void setBorderColor(String borderColor) {
    }

    public void setBorderWidth(float borderWidth) {
    }
}
