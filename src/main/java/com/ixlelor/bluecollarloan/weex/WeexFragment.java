/*
 * Hosts a Weex page whose JavaScript bundle is described by a WeexJsInfo passed in the fragment
 * arguments. init reads the arguments, creates the WXSDKInstance and binds the LoadingHelper,
 * whose retry callback either renders the cached bundle or downloads a fresh one. The choice
 * compares the version stored in the WEEX_JS_VERSION preferences under the name key with the
 * bean's version; a finished download stores the new version and then renders from disk. Rendering
 * from disk checks the file's MD5 against the bean and decrypts it through WxFileUtil. The
 * IWXRenderListener callbacks then place the produced view in the container and hide the loading
 * view or show an error.
 */
package com.ixlelor.bluecollarloan.weex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.BaseFragment;
import com.ixlelor.bluecollarloan.weex2.WeexJsInfo;
import com.ixlelor.bluecollarloan.db.DownloadInfo;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.download.DefaultFileDownloadScene;
import com.ixlelor.bluecollarloan.network.download.DownloadListener2;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.EventStatUtil;
import com.ixlelor.bluecollarloan.tools.MD5;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.ui.home.HomeActivity;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.weex.https.WXHttpManager;
import com.ixlelor.bluecollarloan.weex.https.WXHttpTask;
import com.ixlelor.bluecollarloan.weex.https.WXRequestListener;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class WeexFragment extends BaseFragment implements IWXRenderListener {
    private static final String TAG = "WeexFragment";
    /**----------------------------- weex核心属性start********************************/
    private Uri mUri;//javascrip 下载url
    private WXSDKInstance mInstance; //实例化weex
    private View mWAView; //weex渲染view set进mContainer
    private ViewGroup mContainer; //weex渲染view所在容器
    private LoadingHelper mLlWXPage; //加载与重试view
    private HomeActivity mHostActivity; //宿主Activity
    private View mRootView; //rootview -->inflateview
    /**
     * Options passed to every render call; each render path stores the bundle URL under
     * WEEX_JS_DOWNLOAD_URL before rendering.
     */
    private HashMap<String, Object> mConfigMap = new HashMap<>();
    /**----------------------------- weex核心属性end********************************/
    private DownloadInfo downloadInfo; //当前weex的downlaodinfo
    private WeexJsInfo weexJsBean; //当前的weexbean实例
    private String weexJsNameKey; //当前weexjs的key
    private SharedPreferences preferences; //保存版本
    /**
     * Re-read from preferences on each retry; 0 means no version is recorded, and it is also the
     * value written back whenever the local file is deleted.
     */
    private int weexJsCurrVersion = 0; //当前本地版本
    /**
     * When true, loadWXfromLocal shrinks the render height by a tab bar estimate derived from the
     * screen width.
     */
    private boolean weexFromHomeTab = false; //是否来自主页的tab
    private boolean weexJsFileExists = false; //是否存在本地文件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and init runs only once per fragment instance; later calls reuse
        // the cached root and first detach it from its previous parent, because a view cannot be
        // added to a second parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_wxpage, container, false);
            init();
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the dark status bar icons and default colour on each resume, but only for a
        // HomeActivity host that is not finishing.
        if (mHostActivity != null && !mHostActivity.isFinishing()) {
            StatusBarUtils.setDarkIcon(mHostActivity, true);
            if (mHostActivity.pageConfig != null) {
                mHostActivity.pageConfig.setStatusBarColor(StatusBarUtils.DEFAULT_STATUS_BAR_COLOR);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a HomeActivity host has a status bar config to set; WXPageActivity hosts leave it null.
        if (activity instanceof HomeActivity) {
            mHostActivity = (HomeActivity) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mHostActivity != null) {
            StatusBarUtils.setDarkIcon(mHostActivity, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and destroy are forwarded to the Weex instance so the rendered page follows the
        // fragment's lifecycle.
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
    }

    private void init() {
        // These preferences map each bundle name key to the version of the file currently on disk.
        preferences = BaseApp.getInstance().getSharedPreferences("WEEX_JS_VERSION", Context.MODE_PRIVATE);
        //设置空实现的导航栏处理
        WXSDKEngine.setActivityNavBarSetter(new NoOpNavigatorListener());
        Bundle bundle = getArguments();
        if (bundle != null) {
            weexJsBean = bundle.getParcelable("WEEX_JS_BEAN_VERSION");
            weexFromHomeTab = bundle.getBoolean("WEEX_FROM_HOME_TAB");
            if (weexJsBean != null) {
                String url = weexJsBean.jsDownloadUrl;
                weexJsNameKey = bundle.getString("WEEX_JS_NAME_KEY");
                // Looks up the download record keyed by URL; it is null when the bundle has never
                // been downloaded, which later steps check before touching the file.
                downloadInfo = DownloadInfo.getItem(weexJsBean.jsDownloadUrl);
                if (url != null) {
                    mConfigMap.put("WEEX_JS_DOWNLOAD_URL", url);
                    mUri = Uri.parse(url);
                }
            }
        }
        //非空校验
        if (null == mUri) {
            // With no URL, init returns before creating the instance or binding the loading view,
            // so the page stays at the bare inflated layout.
            return;
        }
        if (null == mInstance) {
            mInstance = new WXSDKInstance(getActivity());
            mInstance.registerRenderListener(this);
            mInstance.onActivityCreate();
        }
        initUIAndData();
    }

    //初始化UI和数据
    private void initUIAndData() {
        mContainer = (ViewGroup) mRootView.findViewById(R.id.container);
        mLlWXPage = (LoadingHelper) mRootView.findViewById(R.id.mLlWXPage);
        //设置回调监听
        mLlWXPage.setListener(new LoadingListener() {
            @Override
            public void onRetryClick() {
                // Example: stored version 3 and bean version 4 leads to a new download; stored
                // version 4 with the file present renders the local copy.
                weexJsFileExists = DownloadInfo.isDownload(getActivity(), weexJsBean.jsDownloadUrl);
                weexJsCurrVersion = preferences.getInt(weexJsNameKey, 0);
                if (weexJsCurrVersion >= weexJsBean.jsVersion && weexJsFileExists) {
                    loadWXfromLocal(false);
                } else {
                    //删除旧文件后重新下载
                    if (downloadInfo != null) {
                        // Deleting the stale file and resetting the stored version to 0 keeps the
                        // preference from claiming a version whose file is gone.
                        File file = new File(downloadInfo.getFileAbsolutePath());
                        if (file != null && file.exists()) {
                            file.delete();
                            //版本号重置为0
                            SharedPreferences.Editor editor = preferences.edit();
                            if (!TextUtils.isEmpty(weexJsNameKey)) {
                                editor.putInt(weexJsNameKey, 0);
                                editor.apply();
                            }
                        }
                    }
                    doDownLoadWeexJs(weexJsBean.jsDownloadUrl);
                }
            }
        });
        // Rendering in this class starts only from the retry callback set above.
        mLlWXPage.loadWithAnim();
    }

    /***
     * 加载本地weex网页
     * **/
    private void loadWXfromLocal(final boolean bForceRefresh) {
        // Renders the downloaded bundle from disk; with bForceRefresh the current instance is
        // destroyed first so that a new one is built.
        mLlWXPage.hide();
        if (bForceRefresh && null != mInstance) {
            mInstance.destroy();
            mInstance = null;
        }
        if (null == mInstance) {
            mInstance = new WXSDKInstance(getActivity());
            mInstance.registerRenderListener(this);
        }

        // The work is posted to the container's queue so it runs on the UI thread once the view is
        // laid out and the window's visible frame can be measured; this is also how the download
        // success callback reaches the UI thread.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // frame.bottom is measured from the top of the window, so the height includes any
                // area above the visible frame.
                int visibleHeight = frame.bottom;
                String md5 = "";
                mConfigMap.put("WEEX_JS_DOWNLOAD_URL", mUri.toString());
                if (weexFromHomeTab) {
                    // Example: a screen width of 1080 gives 1080 * 98 / 645 = 164 px (integer
                    // division) taken off for the home tab bar.
                    visibleHeight = visibleHeight - (ScreenUtils.getScreenWidth() * 98 / 645);
                }
                int visibleWidth = frame.right - frame.left;
                //利用file md5校验是否正确预下载完成
                downloadInfo = DownloadInfo.getItem(weexJsBean.jsDownloadUrl);
                if (downloadInfo != null) {
                    File file = new File(downloadInfo.getFileAbsolutePath());
                    if (file == null) {
                        EventStatUtil.reportEvent("Weex.FileUpLoadFail", "Weex文件下载失败");
                        mLlWXPage.showErrorInfo("加载异常", -8);
                        return;
                    } else {
                        //md5 校验
                        md5 = MD5.md5File(file);
                        if (md5 != null && md5.equals(weexJsBean.md5)) {
                            EventStatUtil.reportEvent("Weex.LoadSuccess", "Weex加载成功");
                            // APPEND_ASYNC rendering reports back through onViewCreated,
                            // onRenderSuccess or onException.
                            mInstance.render("WeexFragment", WxFileUtil.decodeWxFile(downloadInfo.getFileAbsolutePath(), weexJsBean.jsKey), mConfigMap, null, visibleWidth, visibleHeight, WXRenderStrategy.APPEND_ASYNC);
                        } else {
                            EventStatUtil.reportEvent("Weex.FileMD5Fail", "Weex文件MD5校验失败");
                            // On an MD5 mismatch an error is shown, and the corrupt file is
                            // removed with its version reset to 0 so that the next retry downloads
                            // again.
                            mLlWXPage.showErrorInfo("加载异常", -8);
                            //文件损坏需要删除
                            if (downloadInfo != null) {
                                File file1 = new File(downloadInfo.getFileAbsolutePath());
                                if (file1 != null && file.exists()) {
                                    file1.delete();
                                    //版本号重置为0
                                    SharedPreferences.Editor editor = preferences.edit();
                                    if (!TextUtils.isEmpty(weexJsNameKey)) {
                                        editor.putInt(weexJsNameKey, 0);
                                        editor.apply();
                                    }
                                }
                            }
                            return;
                        }
                    }
                }
            }
        });
    }

    /***
     * 加载weex网页
     * **/
    private void loadWXfromService(final String url) {
        // Every call replaces the instance, destroying the old one first.
        if (null != mInstance) {
            mInstance.destroy();
        }
        mInstance = new WXSDKInstance(getActivity());
        mInstance.registerRenderListener(this);

        // Fetches the bundle as plain UTF-8 text through WXHttpManager, with no MD5 check or
        // decryption.
        WXHttpTask wxHttpTask = new WXHttpTask();
        wxHttpTask.url = url;
        wxHttpTask.requestListener = new WXRequestListener() {
            @Override
            public void onSuccess(WXHttpTask task) {
                try {
                    mConfigMap.put("WEEX_JS_DOWNLOAD_URL", url);
                    // The height is the screen height minus the same width * 98 / 645 tab
                    // estimate, whatever weexFromHomeTab holds.
                    mInstance.render("WeexFragment", new String(task.response.data, "utf-8"), mConfigMap, null, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - (ScreenUtils.getScreenWidth() * 98 / 645), WXRenderStrategy.APPEND_ASYNC);
                    mLlWXPage.hide();
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure is only printed; the loading view is left as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WXHttpTask task) {
                mLlWXPage.showErrorInfo("", -8);
            }
        };
        WXHttpManager.getInstance().sendRequest(wxHttpTask);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The previous root view is removed only while it is still a child of the container, so a
        // re-render replaces the page instead of stacking views.
        if (mWAView != null && mContainer != null && mWAView.getParent() == mContainer) {
            mContainer.removeView(mWAView);
        }

        mWAView = view;
        if (mContainer != null) {
            mContainer.addView(view);
            mContainer.requestLayout();
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // 渲染成功
        mLlWXPage.hide();
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        // 刷新成功
        mLlWXPage.hide();
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        EventStatUtil.reportEvent("Weex.LoadFail", "Weex加载失败");
        AppLogger.logWarnFormat("Weex.onException", "[%s]%s", errCode, msg);
        // Shows the Weex error code in the message and passes -4 to the loading view, unlike the
        // -8 used for file failures.
        mLlWXPage.showErrorInfo("[" + errCode + "]加载失败", -4);
    }

    /**
     * 下载文件
     *
     * @param url
     */
    private void doDownLoadWeexJs(String url) {
        // The download scene fetches the bundle URL; completion is reported only through the
        // listener below.
        DefaultFileDownloadScene mFileDownloadScene = new DefaultFileDownloadScene(getActivity(), url);
        mFileDownloadScene.startDownload(new DownloadListener2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onFailed(final int errorCode, final String errorMsg, NetSceneBase scene) {
                // The error view is updated on the UI thread. onSuccess reaches the UI through the
                // post in loadWXfromLocal. A page already left has no activity and shows nothing.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLlWXPage.showErrorInfo(errorMsg, errorCode);
                        EventStatUtil.reportEvent("Weex.FileUpLoadRequestFail", "Weex文件下载请求失败");
                    }
                });
            }

            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                // The bean's version is stored before rendering so that the next retry treats the
                // file as current; loadWXfromLocal then verifies the MD5 and resets the version to
                // 0 on a mismatch.
                SharedPreferences.Editor editor = preferences.edit();
                if (!TextUtils.isEmpty(weexJsNameKey)) {
                    editor.putInt(weexJsNameKey, weexJsBean.jsVersion);
                    editor.apply();
                }
                //预下载完毕刷新SP对应版本号
                loadWXfromLocal(false);
            }
        });
    }

    /**
     * Set globally in init; every navigation bar request from a Weex page gets false and nothing
     * else is done.
     */
    private class NoOpNavigatorListener implements IActivityNavBarSetter {
        @Override
        public boolean push(String param) {
            return false;
        }

        @Override
        public boolean pop(String param) {
            return false;
        }

        @Override
        public boolean setNavBarRightItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarRightItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarTitle(String param) {
            return false;
        }
    }
}
