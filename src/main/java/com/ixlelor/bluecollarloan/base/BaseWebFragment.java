/*
 * Fragment that shows one CustomWebView, built once and reused when the view is recreated, loading
 * the URL passed in its arguments under url_link. Activity results are forwarded to the web view,
 * which is destroyed with the fragment.
 */
package com.ixlelor.bluecollarloan.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;

public class BaseWebFragment extends BaseFragment {

	protected CustomWebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (webView == null) {
			webView = new CustomWebView(getActivity());
			initWebView();
		}
		// A reused web view may still sit in the old container, and a view can have only one
		// parent, so it is removed first.
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		return webView;
	}

	public void initWebView() {
		Bundle bundle = getArguments();
		// Arguments must be set before the view is created; an empty URL skips listener setup and
		// loading.
		final String url = bundle.getString("url_link");
		if (!TextUtils.isEmpty(url) && webView != null) {
			webView.setListener(new LoadingListener() {
				@Override
				public void onRetryClick() {
					loadUrl(url);
				}
			});
			webView.startLoad();
		}
	}

	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (webView != null) {
			webView.handleActivityResult(requestCode, resultCode, data);
		}
	}


}
