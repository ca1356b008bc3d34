/*
 * Static front for one shared Helper, so callers show, hide or remove the warning without holding
 * an instance.
 */
package com.ixlelor.bluecollarloan.view.float_warn;

/**
 * desc:显示没有网络提示悬浮框
 */
public class NoNetWorkFloatWarningDialog {

    private static Helper mHelper = new Helper();

    public static void show() {
        mHelper.show();
    }

    public static void hide() {
        mHelper.hide();
    }

    public static void remove(android.app.Activity activity) {
        mHelper.remove(activity);
    }
}
