/*
 * Base class for handlers of calls made from a web page. A caller sets the JSON arguments with
 * json(), then execute() logs them, runs the subclass's doEvent and returns mResult. Activities
 * that return a result are started through registerRequestCode, which stores this object in the
 * web view's callback pool under a fresh code so the result reaches this instance's
 * onActivityResult. Toasts, launches and URL loads are posted to the app's main handler, so these
 * helpers can be called from worker threads. Replies go to the page through loadCallback, which
 * accepts only dotted JavaScript identifiers.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.navigation.ActivityNavigator;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * WebView 方法执行数据处理器
 */
public abstract class WebViewCallback {
    /**
     * Matches names such as cb or app.bridge_cb$1: dot-separated identifiers that each start with
     * a letter, underscore or dollar sign. Names containing spaces, brackets or quotes fail.
     */
    private static final Pattern CALLBACK_NAME_PATTERN =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    protected final CustomWebView mCustomWebView;
    protected final Activity mActivity;
    protected volatile short mRequestLoginCode;
    /**
     * The latest code from registerRequestCode, or -1 before any registration.
     */
    protected volatile short mRequestCode = -1;

    protected volatile String mJsonString = "";
    /**
     * Returned by execute and changed through setResult.
     */
    protected volatile String mResult = "";   // js调用结果，默认为空

    public WebViewCallback(@NonNull CustomWebView webView) {
        mCustomWebView = webView;
        // The web view's context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) mCustomWebView.getContext();
    }

    /**
     * 注册一个请求码
     *
     * @return 返回请求码
     */
    protected synchronized short registerRequestCode() {
        // Each call gets a new code, and the pool maps that code to this object, which is how
        // activity results find their handler.
        mRequestCode = mCustomWebView.generateCallbackRequestCode();
        mCustomWebView.getCallbackPool().put(mRequestCode, this);
        return mRequestCode;
    }

    /**
     * Returns the new code immediately while the launch itself is posted to the main thread.
     * Returns -1 when there is no activity.
     */
    protected synchronized short startActivityForResult(@NonNull final Intent intent) {
        if (mActivity != null) {
            final short code = registerRequestCode();
            BaseApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ActivityNavigator.launchActivityOrRoute(mActivity, intent, null, code);
                }
            });
            return mRequestCode;
        }
        return -1;
    }

    protected void startActivity(@NonNull final Intent intent) {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Launches that expect no result pass -1 as the request code.
                if (mActivity != null) {
                    ActivityNavigator.launchActivityOrRoute(mActivity, intent, null, -1);
                }
            }
        });
    }

    protected static void toastShort(final String str) {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showToast(str, Toast.LENGTH_SHORT);
            }
        });
    }

    protected static void cancelToast() {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.cancelToasts();
            }
        });
    }

    protected void postOnMainThread(Runnable r) {
        // The Runnable is dropped silently when it is null, there is no activity, or the activity
        // is finishing.
        if (r != null && mActivity != null && !mActivity.isFinishing()) {
            BaseApp.getMainHandler().post(r);
        }
    }

    /**
     * 发送一个UI线程延时的Runnable
     */
    protected void postOnMainThreadDelayed(Runnable r, long delay) {
        if (r != null && mActivity != null && !mActivity.isFinishing()) {
            BaseApp.getMainHandler().postDelayed(r, delay);
        }
    }

    /**
     * 加载js url
     */
    protected void loadUrl(final String url) {
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A WebViewActivity host loads the URL itself. Otherwise the URL is loaded into
                // the web view directly.
                if (mActivity != null && mActivity instanceof WebViewActivity) {
                    ((WebViewActivity) mActivity).loadUrl(url);
                } else if (mCustomWebView != null) {
                    mCustomWebView.loadUrl(url);
                } else {
                    AppLogger.logWarn("WebViewEvent----->loadUrl", "mActivity or mCustomWebView is null!");
                }
            }
        });
    }

    public static boolean isCallbackName(String name) {
        // Null never matches.
        return name != null && CALLBACK_NAME_PATTERN.matcher(name).matches();
    }

    /**
     * Calls the page's callback, with the JSON text, if any, quoted as one JS string literal, e.g.
     * cb("{\"retcode\":\"1\"}"). A name that is not a callback name is dropped with a warning.
     */
    protected void loadCallback(String name, JSONObject json) {
        if (!isCallbackName(name)) {
            AppLogger.logWarn("WebViewEvent----->loadCallback", "invalid callBackName");
            return;
        }
        // JSONObject.quote escapes quotes and backslashes so the JSON text stays inside one string
        // literal. A null json gives an empty call such as cb().
        loadUrl("javascript:" + name + "(" + (json == null ? "" : JSONObject.quote(json.toString())) + ")");
    }

    protected void printLog() {
        AppLogger.logDebugFormat("type_webview_event", "%s(%s)", getClass().getSimpleName(), mJsonString);
    }

    /**
     * 设置返回结果
     */
    protected void setResult(String result) {
        mResult = result;
    }

    public void startLogin() {
        // Registers this object in the callback pool so the login result is delivered to its
        // onActivityResult.
        mRequestLoginCode = registerRequestCode();
        ActivityNavigator.openLogin(mActivity, "http://m.app.example/schema/pop/", mRequestLoginCode);
    }

    /**
     * 通过resultCode判断是否登录成功
     *
     * @return result == 88
     */
    public boolean isResult4LoginSuccess(int requestCode, int result) {
        // Only the result code is compared, so any request code returning 88 counts as a
        // successful login.
        return result == 88;   // 返回这个值，表示登陆成功！
    }

    @SuppressWarnings("unchecked")
    public <T extends WebViewCallback> T json(String jsonString) {
        mJsonString = jsonString;
        return (T) this;
    }

    /**
     * doEvent runs on the calling thread, and work it posts may finish later. The returned mResult
     * is whatever was set before doEvent returned.
     */
    public String execute() {
        printLog();
        doEvent();
        return mResult;
    }

    public abstract void doEvent();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
