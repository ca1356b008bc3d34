/*
 * Settings screen showing the app version, cache size, update status, a message-push entry and a
 * logout button. onCreate finds the views, then checkVersion fills in the update hint and
 * calculateCacheSize finds the cache directories and their size. clearCache later hands those same
 * directories to CacheClearTask. Logout goes through a confirmation dialog and LogoutScene. A long
 * press on the version text offers to upload the local log file and then shows the returned link
 * with a copy button. Progress is shown before each background request and hidden in its callback.
 */
package com.ixlelor.bluecollarloan.ui.settings;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.FileLogger;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.upload.DomainResult;
import com.ixlelor.bluecollarloan.network.upload.UploadRequest;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.FileUtils;
import com.ixlelor.bluecollarloan.tools.StringUtils;
import com.ixlelor.bluecollarloan.update.FCheckState;
import com.ixlelor.bluecollarloan.update.UpdateCheckCallback;
import com.ixlelor.bluecollarloan.update.UpdateInfo;
import com.ixlelor.bluecollarloan.update.UpdateManager;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.io.File;

/**
 * desc:设置主页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionText;
    private TextView logoutButton;
    private TextView cacheSizeText;
    private TextView versionCheckText;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout versionLayout, messageLayout;
    private ObjectAnimator logoutAnimator;
    //外部集合 webview缓存，以及日志文件夹等
    private File appLogDir, cacheDir;
    private File webViewDir;
    /**
     * Byte total of cacheDir and webViewDir; zero makes clearCache show a toast instead of
     * clearing.
     */
    private volatile long cacheSize = 0l;
    private View updateTipView;//检查版本(显示小红点)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before initData, which writes into the views found here.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        updateTipView = findViewById(R.id.mVSettingUpdateTip);
        logoutButton = (TextView) findViewById(R.id.mTvSettingLogout);
        cacheSizeText = (TextView) findViewById(R.id.mTvSettingCache);
        versionCheckText = (TextView) findViewById(R.id.mTvSettingCheckVersion);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.mRlSettingClearCache);
        messageLayout = (RelativeLayout) findViewById(R.id.mRlSettingMsg);
        versionLayout = (RelativeLayout) findViewById(R.id.mRlSettingVersion);
        versionText = (TextView) findViewById(R.id.mTvSettingCurrVersion);
        logoutButton.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
    }

    private void initListeners() {
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        setTitle("设置中心");
        versionText.setText("当前版本：V" + BaseApp.getVersionStr());
        // Returning true consumes the long press.
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showUploadLogDialog();
                return true;
            }
        });
        checkVersion();
        calculateCacheSize();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mRlSettingMsg://消息推送
                // The page opens only when the manifest entry exists, has H5 enabled and a
                // non-empty URL; any other case shows the error toast.
                UrlManifestItem item = UrlManifestItem.getItemByKeyStrictly("notification_setting");
                if (item != null && item.mH5Enable && !TextUtils.isEmpty(item.mUrl)) {
                    startWebView(item.mUrl);
                } else {
                    toastShort("未知异常，页面无法跳转");
                }
                break;
            case R.id.mRlSettingVersion://版本升级
                updateApp();
                break;
            case R.id.mRlSettingClearCache://清除缓存
                clearCache();
                break;
            case R.id.mTvSettingLogout://退出
                // Logout needs a network request, so it is refused up front when offline.
                if (isNetWorks()) {
                    showLogoutDialog();
                } else {
                    toastShort("您尚未连接网络哦");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume so the button's visibility follows the current session
        // whenever the screen comes back to the front.
        boolean isLogin = UserSession.getInstance().isLoggedIn();
        logoutButton.setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示退出确认对话框
     */
    private void showLogoutDialog() {
        // Only the confirm button has a listener that calls doLogout.
        DialogUtils.showTwoButtonDialog(this, "", "确定退出登录？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                }, null).show();

    }

    /**
     * 退出登录
     */
    private void doLogout() {
        // The button is disabled while the request runs to block repeated logouts; both callbacks
        // re-enable it and cancel the progress animation.
        logoutButton.setClickable(false);
        logoutAnimator = AnimatorTool.showButtonProgress(logoutButton, "退出中");
        new LogoutScene().doScene(new NetCallBack() {
            @Override
            public void onFailed(int code, String msg, NetSceneBase scene) {
                logoutButton.setClickable(true);
                if (null != logoutAnimator) {
                    logoutAnimator.cancel();
                }
                toastShort("退出登录失败，请稍后再试！");
                AppLogger.logWarn("onFailed----->退出登录失败，" + msg);
            }

            @Override
            public void onSuccess(JsonResolver result, NetSceneBase scene) {
                logoutButton.setClickable(true);
                logoutButton.setVisibility(View.GONE);
                if (null != logoutAnimator) {
                    logoutAnimator.cancel();
                }
                //清空会话
                UserSession.getInstance().logout();
                finishSlippy();
            }
        });
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Also zero before calculateCacheSize's runnable has run, in which case nothing is
        // cleared.
        if (cacheSize == 0) {
            toastShort("无缓存文件");
        } else {
            showProgress();
            // appLogDir is cleared as well, though its size was never counted in cacheSize.
            CacheClearTask cacheClearTask = new CacheClearTask(new CacheClearTask.CacheClearListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onResult(boolean isPass) {
                    hideProgress();
                    if (isPass) {
                        // The label is set to a fixed text rather than recomputed.
                        cacheSize = 0;
                        cacheSizeText.setText("0.0KB");
                        toastShort("已清除");
                    } else {
                        toastShort("清除失败，请稍后再试！");
                    }
                }
            }, cacheDir, webViewDir, appLogDir);
            // The task runs on its own thread, so the Glide memory and photo-cache cleanup below
            // runs alongside it and does not affect the reported result.
            cacheClearTask.start();
            Glide.get(BaseApp.getInstance()).clearMemory();
            FileUtils.clearCacheDir(Glide.getPhotoCacheDir(BaseApp.getInstance()));
        }
    }

    /**
     * 检查版本
     */
    @SuppressLint("SetTextI18n")
    private void checkVersion() {

        if (UpdateManager.isBuglyUpdateStyle()) {
            //如果是bugly升级，从bugly的检查更新拿到结果
            UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();

            // A null result from Bugly is read as no pending upgrade.
            if (upgradeInfo == null) {
                versionCheckText.setText("已是最新版本");
                updateTipView.setVisibility(View.GONE);
            } else {
                versionCheckText.setText("可升级到" + upgradeInfo.versionName);
                updateTipView.setVisibility(View.VISIBLE);
            }
        } else {
            UpdateManager.checkUpdateWithOptions(
                    this,
                    true,
                    false,
                    false,
                    new UpdateCheckCallback() {
                        @Override
                        public void onCheckResult(final FCheckState state, final UpdateInfo updateInfo) {
                            switch (state) {
                                // Only a found newer version shows the red dot; every other state,
                                // errors included, reads as up to date.
                                case NEWER_VERSION_FOUND:
                                    versionCheckText.setText("可升级到" + updateInfo.getVersionName());
                                    updateTipView.setVisibility(View.VISIBLE);
                                    break;
                                case ALREADY_UP_TO_DATE:
                                case NONE:
                                default:
                                    versionCheckText.setText("已是最新版本");
                                    updateTipView.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 点击版本列表进入更新
     */
    private void updateApp() {

        if (UpdateManager.isBuglyUpdateStyle()) {
            //如果是bugly升级，执行bugly的检查更新并执行升级
            UpdateManager.upgradeWithBugly(false, false);
        } else {
            // Hidden as the first step of the callback, whatever the state.
            showProgress();
            UpdateManager.checkUpdateInternal(this, true, false, true, null,
                    new UpdateCheckCallback() {
                        @Override
                        public void onCheckResult(final FCheckState state, final UpdateInfo updateInfo) {
                            hideProgress();

                            // NEWER_VERSION_FOUND and any other unlisted state get no toast here.
                            switch (state) {
                                case ALREADY_UP_TO_DATE:
                                case NONE:
                                    DialogUtils.showToast("已经是最新版本了！", Toast.LENGTH_SHORT);
                                    break;
                                case ERROR_CHECK_VERSION:
                                    DialogUtils.showToast("获取版本信息失败！", Toast.LENGTH_SHORT);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 计算缓存文件大小
     */
    private void calculateCacheSize() {
        // Posted to the main handler, so the sizes are computed on the UI thread after the current
        // message finishes, and the directory fields stay null until then.
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                cacheDir = BaseApp.getInstance().getCacheDir();
                appLogDir = new File(AppPreferences.DOWNLOAD_DIR);
                File dataDir = cacheDir.getParentFile();
                // The WebView folder is a sibling of the cache directory; for a cache directory
                // D/cache this gives D/app_webview.
                webViewDir = new File(dataDir.getPath() + File.separator + "app_webview");
                // The log directory is not included in the displayed size.
                cacheSize = FileUtils.getDirSize(cacheDir) + FileUtils.getDirSize(webViewDir);
                String size = Formatter.formatFileSize(BaseApp.getInstance(), cacheSize);
                cacheSizeText.setText(size);
            }
        });
    }

    private void showUploadLogDialog() {
        // The upload is offered only when the log file exists and is non-empty; otherwise the long
        // press does nothing.
        File file = new File(FileLogger.getLogPath());
        //日志
        if (file.exists() && file.length() != 0) {
            DialogUtils.showTwoButtonDialog(this, "", "您是否要上传本地日志?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadLog();
                }
            }, null).show();
        }
    }

    /**
     * 发送上传log请求
     */
    private void uploadLog() {
        showProgress(true, true);
        UploadRequest request = new UploadRequest();
        request.execute(new NetCallBack() {
            @Override
            public void onFailed(int code, String msg, NetSceneBase scene) {
                hideProgress();
                toastShort(msg);
            }

            @Override
            public void onSuccess(JsonResolver result, NetSceneBase scene) {
                // The resolver is read as a DomainResult whose src is the uploaded file's link,
                // which is shown to the user.
                String resultUrl = ((DomainResult) result).src;
                hideProgress();
                showUploadFinishDialog(resultUrl);
            }
        }, FileLogger.getLogPath(), "applog");
    }

    /**
     * 显示日志文件上传结果
     */
    @SuppressLint({"SetTextI18n", "InflateParams"})
    private void showUploadFinishDialog(final String url) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.layout_upload_log_finish, null, false);
        ((TextView) rootView.findViewById(R.id.mTvUpdateLog)).setText("文件路径为:" + url);
        rootView.findViewById(R.id.mBtnUploadLogCopy).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A false return from copyToClipboard is reported as an empty link.
                        if (StringUtils.copyToClipboard(url)) {
                            DialogUtils.showToast("链接复制成功", Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast("链接为空", Toast.LENGTH_SHORT);
                        }
                    }
                });
        Dialog dialog = new Dialog(this, R.style.AppThemeDialog);
        dialog.setContentView(rootView);
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
