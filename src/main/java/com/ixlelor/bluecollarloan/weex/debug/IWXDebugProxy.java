/*
 * Declares a debug bridge with start/stop control, plus three action-name constants that are
 * implicitly public static final.
 */
package com.ixlelor.bluecollarloan.weex.debug;

import com.taobao.weex.common.IWXBridge;

public interface IWXDebugProxy {
	void start();

	void stop();

	IWXBridge getWXBridge();

	/**
	 * These are plain string tokens and carry no behaviour of their own.
	 */
	final String ACTION_DEBUG_INSTANCE_REFRESH =
			"DEBUG_INSTANCE_REFRESH";

	final String ACTION_DEBUG_SERVER_CONNECTED =
			"DEBUG_SERVER_CONNECTED";

	final String ACTION_DEBUG_SERVER_CONNECT_FAILED =
			"DEBUG_SERVER_CONNECT_FAILED";
}
