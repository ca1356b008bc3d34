/*
 * Image loader adapter for Weex that checks each URL and target view on the UI thread and hands
 * the actual loading to ImageUtils.
 */
package com.ixlelor.bluecollarloan.weex;

import android.text.TextUtils;
import android.widget.ImageView;

import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class WxImgAdapter implements IWXImgLoaderAdapter {
    @Override
    public void setImage(final String url, final ImageView imageView, WXImageQuality quality, WXImageStrategy strategy) {
        //在UI线程中加载图片并设置到imageView上

        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing happens for a view without layout params.
                if(imageView != null && imageView.getLayoutParams() != null) {
                    if (TextUtils.isEmpty(url)) {
                        // An empty URL clears any bitmap the view already showed.
                        imageView.setImageBitmap(null);
                        return;
                    }
                    String image = url;
                    // A protocol-relative URL that begins with // gets http: prepended.
                    if (url.startsWith("//")) {
                        image = "http:" + url;
                    }
                    // Views sized as MATCH_PARENT or WRAP_CONTENT (negative constants) or with a
                    // zero dimension are skipped, so only views with explicit positive pixel sizes
                    // load an image.
                    if (imageView.getLayoutParams().width <= 0 ||
                            imageView.getLayoutParams().height <= 0) {
                        return;
                    }
                    ImageUtils.loadImage(image, imageView);
                }
            }
        }, 0);
    }
}
