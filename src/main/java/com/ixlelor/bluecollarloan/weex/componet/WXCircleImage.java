/*
 * Provides a Weex image component that draws through a WXCircleImageView instead of the stock
 * image view, stretching content with FIT_XY. The borderColor and borderWidth props are forwarded
 * to that view once initView has installed it. Each setter checks the host type first, so it does
 * nothing if another view is in place.
 */
package com.ixlelor.bluecollarloan.weex.componet;

import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.component.WXVContainer;

@Component(lazyload = false)
public class WXCircleImage extends WXImage {

	public WXCircleImage(WXSDKInstance instance,
						  WXDomObject dom, WXVContainer parent,
						  boolean lazy) {
		super(instance, dom, parent, lazy);
	}

	@Override
	protected void initView() {
		// Replacing mHost here is what makes the instanceof checks in the setters pass.
		mHost = new WXCircleImageView(mContext, mDomObj);
		((ImageView)getView()).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	@WXComponentProp(name = "borderColor")
	public void setBorderColor(String border) {
		if(TextUtils.isEmpty(border)){
			return;
		}

		if(mHost instanceof WXCircleImageView){
			// The base class still gets the raw string, and the circle view then gets a parsed
			// ARGB int.
			super.setBorderColor(border);
			// Stays 0 for any value not starting with "#". Example: "#FF0000" parses as 0xFFFF0000
			// (opaque), and "#80FF0000" as 0x80FF0000.
			int color = 0;
			if (border.startsWith("#")) {
				color = (int) Long.parseLong(border.substring(1), 16);
				if(border.length() == 7){
					// A six-digit value parses with a zero alpha byte, and subtracting one from
					// that byte wraps it to 0xFF: 0x00FF0000 - 0x01000000 = 0xFFFF0000.
					color -= 0x01000000;
				}
			}

			((WXCircleImageView)mHost).setBorderColor(color);
		}

	}

	@Override
	@WXComponentProp(name = "borderWidth")
	public void setBorderWidth(float widthPx) {
		// The width is truncated toward zero before it reaches the view, so 2.7 becomes 2.
		if(mHost instanceof WXCircleImageView){
			((WXCircleImageView)mHost).setBorderWidth((int)widthPx);
		}

	}
}
