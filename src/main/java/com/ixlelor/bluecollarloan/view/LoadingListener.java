/*
 * Callback that LoadingHelper.load invokes when a reload is requested.
 */
package com.ixlelor.bluecollarloan.view;

public interface LoadingListener {
	/**
	 * 重新加载
	 */
	public void onRetryClick();
}
