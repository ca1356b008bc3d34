// Stand-in for the Weex SDK (com.taobao.weex), not served here: a renderer without a JS engine. render() gives
// the listener an empty root view sized as asked (the bundle is not run), or an error for an empty bundle.
package com.taobao.weex;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

public class WXSDKInstance {
    private Context mContext;
    private IWXRenderListener mRenderListener;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void render(String pageName, final String template, Map<String, Object> options, String jsonInitData,
                       final int width, final int height, WXRenderStrategy flag) {
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener l = mRenderListener;
                if (l == null || mContext == null) {
                    return;
                }
                if (template == null || template.isEmpty()) {
                    l.onException(WXSDKInstance.this, "wx_create_instance_error", "empty template");
                    return;
                }
                // The template is never run as JavaScript: Weex builds the view tree from the
                // bundle, while this stub only hands back an empty FrameLayout.
                FrameLayout root = new FrameLayout(mContext);
                root.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                l.onViewCreated(WXSDKInstance.this, root);
                l.onRenderSuccess(WXSDKInstance.this, width, height);
            }
        }, 0);
    }

    public void onActivityCreate() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void destroy() {
        mRenderListener = null;
        mContext = null;
    }
}
