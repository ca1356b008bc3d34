/*
 * Downloads a Weex bundle from the intent's bundleUrl and renders it into the container. onCreate
 * creates the instance and starts the request, and the main-thread download callback renders the
 * bundle text. onViewCreated puts the rendered root into the container, and the pause and destroy
 * callbacks are passed on to the instance. The instance field is shared by all these paths and
 * cleared on destroy, so a late download does nothing.
 */
package com.ixlelor.bluecollarloan.weex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.weex.https.WXHttpManager;
import com.ixlelor.bluecollarloan.weex.https.WXHttpTask;
import com.ixlelor.bluecollarloan.weex.https.WXRequestListener;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 直接渲染远程（未加密的）weex bundle，地址为 intent 的 bundleUrl
 */
public class WXPageTestActivity extends BaseActivity implements IWXRenderListener {
    private WXSDKInstance mInstance;
    private ViewGroup mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpage);
        mContainer = (ViewGroup) findViewById(R.id.container);
        final String url = getIntent().getStringExtra("bundleUrl");
        // Without a url no instance is ever created, which is why onPause and onDestroy check for
        // null.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        mInstance.onActivityCreate();
        WXHttpTask task = new WXHttpTask();
        task.url = url;
        task.requestListener = new WXRequestListener() {
            @Override
            public void onSuccess(WXHttpTask task) {
                // The download can finish after onDestroy has nulled the instance; rendering is
                // skipped in that case.
                if (mInstance == null) {
                    return;
                }
                try {
                    HashMap<String, Object> options = new HashMap<>();
                    options.put("bundleUrl", url);
                    // The bytes are decoded as UTF-8, and the render size is the container's width
                    // and height when the download finishes, not when onCreate ran.
                    mInstance.render("WXPageTestActivity", new String(task.response.data, "utf-8"), options, null,
                            mContainer.getWidth(), mContainer.getHeight(), WXRenderStrategy.APPEND_ASYNC);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WXHttpTask task) {
                toastShort("加载失败");
            }
        };
        WXHttpManager.getInstance().sendRequest(task);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance != null) {
            mInstance.onActivityDestroy();
            mInstance = null;
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Removes any earlier root first, so the container only ever holds one rendered view.
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Shows the SDK's error code in brackets before the failure text.
        toastShort("[" + errCode + "]加载失败");
    }
}
