/*
 * Runs one update check and decides what to do with its result. Options are set through the
 * chained setters before checkUpdate, which sends UpdateCheckScene and on success keeps the parsed
 * UpdateInfo in a field that showUpdate, isInIgnoreList and isForceUpdate then read. A needed
 * update must pass a download-host check and the ignore-list rule before the listener hears
 * NEWER_VERSION_FOUND and, if asked, UpdateDialogManager shows the dialog. Other outcomes are
 * reported as ERROR_CHECK_VERSION, ALREADY_UP_TO_DATE, NONE or IGNORE.
 */
package com.ixlelor.bluecollarloan.update;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.db.DownloadInfo;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.download.DownloadListener2;

import java.util.Set;

public class UpdateChecker {

    private UpdateCheckCallback listener;
    private DownloadListener2 progressListener;
    /**
     * Passed on to UpdateDialogManager; it does not affect the ignore-list decision, which uses
     * isForceUpdate on the server data instead.
     */
    private boolean forceUpdate = false;             // 是否强制更新
    private boolean skipIgnoreList = false;          // 是否跳过忽略列表
    private UpdateInfo updateInfo;

    /**
     * 快速创建更新控制器实例
     */
    public static UpdateChecker create() {
        return new UpdateChecker();
    }

    /**
     * 设置结果回调监听器
     * @return 更新控制器本身
     */
    public UpdateChecker setListener(UpdateCheckCallback checkListener) {
        this.listener = checkListener;
        return this;
    }

    /**
     * 设置是否强制更新
     * @return 更新控制器本身
     */
    public UpdateChecker setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    /**
     * 设置是否跳过忽略列表
     * @param skipIgnoreList 是否跳过忽略更新的版本列表
     * @return 更新控制器本身
     */
    public UpdateChecker setSkipIgnoreList(boolean skipIgnoreList) {
        this.skipIgnoreList = skipIgnoreList;
        return this;
    }

    /**
     * 检查是否需要更新
     * @param context 上下文环境
     * @param update 是否显示更新界面
     */
    public void checkUpdate(final Context context, final boolean update) {

        // A null context ends the check without any callback.
        if (context == null) {
            return;
        }

        UpdateCheckScene updateCheckScene = new UpdateCheckScene();

        // The device's Android API level is sent as the system code.
        updateCheckScene.requestUpdateTips(new NetCallBack() {

            @Override
            public void onFailed(int tipsId, String tips, NetSceneBase netScene) {
                if (listener != null) {
                    listener.onCheckResult(FCheckState.ERROR_CHECK_VERSION, null);
                }
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase netScene) {
                UpdateCheckResponse updateCheckResponse = (UpdateCheckResponse) response;
                updateInfo = updateCheckResponse.updateInfo;
                if (updateInfo != null) {
                    if (updateInfo.needUpdate) {    // 是否需要更新
                        showUpdate(context, update);
                    } else {
                        if (listener != null) {
                            listener.onCheckResult(FCheckState.ALREADY_UP_TO_DATE, updateInfo);
                        }
                    }
                } else {
                    if (listener != null) {
                        // updateBean = null
                        listener.onCheckResult(FCheckState.NONE, updateInfo);
                    }
                }
            }

        }, String.valueOf(Build.VERSION.SDK_INT));


    }

    private void showUpdate(Context context, boolean update) {

        // A needed update with no download URL ends here without notifying the listener.
        if (TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
            return;
        }
        //只更新下载地址域名为 tiqianle 的（tiqianle.xxx 及其子域名）
        Uri uri = Uri.parse(updateInfo.getDownloadUrl());

        // Only hosts made of the fixed label in the pattern plus exactly one top-level label pass,
        // with any number of subdomain labels in front: for a label x, x.com and a.b.x.com pass,
        // while x.co.uk and y.com do not.
        if(uri == null || uri.getHost() == null || !uri.getHost().matches("([\\w-]+\\.)*tiqianle\\.\\w+")){
            return;
        }

        // The update is offered when the ignore list is skipped, when the server data marks it
        // forced, or when its version code is not ignored; otherwise the result is IGNORE.
        if (skipIgnoreList || isForceUpdate(updateInfo) || !isInIgnoreList(updateInfo)) {

            if (listener != null) {
                listener.onCheckResult(FCheckState.NEWER_VERSION_FOUND, updateInfo);
            }

            if (update) {
                String findNewVersion;
                // An APK already recorded as downloaded for this URL changes the dialog text, and
                // the flag is passed on to UpdateDialogManager.
                boolean isDownload = DownloadInfo.isDownload(context, updateInfo.getDownloadUrl());
                if (isDownload) {
                    findNewVersion = context.getString(R.string.new_version_has_downloaded);
                } else {
                    findNewVersion = context.getString(R.string.findNewVersion);
                }

                new UpdateDialogManager(context, findNewVersion, forceUpdate, skipIgnoreList)
                        .update(updateInfo, progressListener, isDownload);
            }
        } else {
            if (listener != null) {
                listener.onCheckResult(FCheckState.IGNORE, updateInfo);
            }
        }
    }

    /**
     * 是否在忽略更新的列表中
     * @return 是否在忽略更新的列表中
     */
    private boolean isInIgnoreList(UpdateInfo updateInfo) {
        // An empty version code is never treated as ignored.
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getVersionCode())) {
            Set<String> ignoredSet = AppPreferences.getInstance().getIgnoredUpdateVersions();
            if (ignoredSet != null && ignoredSet.contains(updateInfo.getVersionCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否强制更新
     * @return 是否强制更新
     */
    private boolean isForceUpdate(UpdateInfo updateBean) {
        // Forced when the content is non-empty and either contains "~~~~" or has the info's force
        // flag set; empty content is never forced, even when the flag is set.
        return updateBean != null
                && !TextUtils.isEmpty(updateBean.getContent())
                && (updateBean.getContent().contains("~~~~") || updateBean.isForce());
    }
}
