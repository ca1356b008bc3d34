/*
 * Decides how an available app update reaches the user: it either starts the download straight
 * away or shows an update dialog, with at most one dialog open at a time. update() picks the path.
 * showUpdateDialog() builds the dialog. Its confirm button either installs an APK that was already
 * downloaded or calls downloadUpdate(), and its cancel button can record the version as ignored in
 * AppPreferences. downloadUpdate() binds DownloadUpdateService once and keeps the service in a
 * static field shared by every instance, so later calls reuse it and isDownloading() works without
 * an instance. A forced update exits the app whenever its dialog is dismissed.
 */
package com.ixlelor.bluecollarloan.update;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.db.DownloadInfo;
import com.ixlelor.bluecollarloan.network.download.DownloadListener2;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.NetWorkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * 描述: 更新弹框管理器
 */
public class UpdateDialogManager {
    private Context context = null;
    private String title = null;
    /**
     * When true, an update that is neither forced nor silent skips the dialog and downloads at
     * once, but only while on Wi-Fi.
     */
    private boolean autoDownloadOnWifi = false;
    /**
     * Hides the "don't remind me" checkbox even for optional updates.
     */
    private boolean hideNoPrompt = false;
    /**
     * Static so that one bound service is shared by all managers; it stays null until the first
     * bind has connected.
     */
    private static DownloadUpdateService service;
    /**
     * Static so that no manager opens a second dialog while any manager's dialog is still showing.
     */
    private static Dialog dialog;
    /**
     * Set at the start of every update() call and read later by the dialog's labels, checkbox and
     * dismiss listener.
     */
    private boolean forceUpdate;

    public UpdateDialogManager(Context context, String title, boolean autoDownloadOnWifi,
                               boolean hideNoPrompt) {
        this.context = context;
        this.title = title;
        this.autoDownloadOnWifi = autoDownloadOnWifi;
        this.hideNoPrompt = hideNoPrompt;
    }

    /**
     * With silent true, the Wi-Fi shortcut is skipped, and the dialog's confirm button first tries
     * to install a copy already recorded in DownloadInfo.
     */
    public void update(final UpdateInfo info, final DownloadListener2 listener, boolean silent) {
        // Computed before the null check, so a null info also resets forceUpdate to false.
        forceUpdate = isForceUpdate(info);
        if (info == null) {
            return;
        }
        // Example: autoDownloadOnWifi is true, the update is optional, silent is false and the
        // device is on Wi-Fi, so there is no dialog and the download starts; on mobile data the
        // dialog appears instead.
        if (autoDownloadOnWifi
                && !forceUpdate
                && !silent
                && NetWorkInfo.getNetWorkConnectType(context) == NetWorkInfo.NetWorkConnectType
                .CURRENT_NETWORK_CONNECTION_TYPE_WIFI) {
            downloadUpdate(info, listener);
        } else {
            showUpdateDialog(info, listener, silent);
        }
    }

    private void showUpdateDialog(final UpdateInfo info, final DownloadListener2 listener, final boolean installIfDownloaded) {
        // Returns early when a dialog, possibly opened by another manager, is still showing.
        if (dialog != null && dialog.isShowing() || info == null) {
            return;
        }
        dialog = new Dialog(context, R.style.AppThemeCustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_update_dialog, null, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.mUpdateDialogTitle);
        TextView tvContent = (TextView) view.findViewById(R.id.mUpdateDialogContent);
        final TextView tvSure = (TextView) view.findViewById(R.id.mTvUpdateSure);
        tvSure.setText(context.getString(R.string.confirm_update_now));
        final TextView tvCancel = (TextView) view.findViewById(R.id.mTvUpdateCancel);
        // Forced updates relabel cancel as exit; the exit itself happens in the dismiss listener.
        tvCancel.setText(forceUpdate ? context.getString(R.string.exit_app)
                : context.getString(R.string.decline_update));
        tvTitle.setText(title);
        tvContent.setText(info.getDescription());
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.mCbUpdateNoPrompt);
        if (forceUpdate || hideNoPrompt) {
            //如果当前是强制更新或者 hideNoPrompt，那么不显示“不再提醒”复选框
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(context, "update_now", context.getString(R.string.confirm_update_now));
                dialog.dismiss();
                // The stored APK is installed only when the file key has a DownloadInfo record;
                // otherwise control falls through to a fresh download.
                if (installIfDownloaded) {
                    DownloadInfo item = DownloadInfo.getItem(info.getFileKey());
                    if (item != null) {
                        DeviceUtil.installApk(item.getFileAbsolutePath(), context);
                        return;
                    }
                }
                downloadUpdate(info, listener);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(context, "decline_update", context.getString(R.string.decline_update));
                // A copy of the stored set is written back whole, as AppPreferences asks. A null
                // stored set is replaced by a new one holding just this version.
                if (checkBox.isChecked()) {
                    Set<String> ignoredUpdateVersions = AppPreferences.getInstance().getIgnoredUpdateVersions();
                    if (ignoredUpdateVersions != null) {
                        ignoredUpdateVersions = new HashSet<>(ignoredUpdateVersions);
                        ignoredUpdateVersions.add(info.getVersion());
                    } else {
                        ignoredUpdateVersions = new HashSet<>();
                        ignoredUpdateVersions.add(info.getVersion());
                    }
                    AppPreferences.getInstance().setIgnoredUpdateVersions(ignoredUpdateVersions);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Only outside touches are blocked; nothing here disables the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whichever button caused it, so a forced update ends the
                // app even after confirm has started a download.
                if (!TextUtils.isEmpty(info.getDescription()) && forceUpdate) {
                    BaseActivity.exitApp();
                }
            }
        });
        dialog.show();
    }

    /**
     * 判断是否强制更新
     */
    private boolean isForceUpdate(UpdateInfo info) {
        // Forced when the description is non-empty and either contains the marker "~~~~" or has
        // the force flag set; an empty description is never forced, even when the flag is set.
        return info != null && !TextUtils.isEmpty(info.getDescription())
                && (info.getDescription().contains("~~~~") || info.isForce());
    }

    private void downloadUpdate(UpdateInfo updateInfo, final DownloadListener2 listener) {
        if (updateInfo != null) {
            // The first call only binds, with BIND_AUTO_CREATE, and passes the info as the
            // "update_bean" extra; it does not call startDownload itself.
            if (service == null) {
                Intent i = new Intent(context, DownloadUpdateService.class);
                i.putExtra("update_bean", updateInfo);
                BaseApp.getInstance().bindService(i, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        UpdateDialogManager.service = ((DownloadUpdateService.DownloadBinder) service)
                                .getService();
                        // The listener is attached only here, on the first connection; later calls
                        // through the other branches do not hand their listener to the service.
                        if (listener != null) {
                            UpdateDialogManager.service.setProgressListener(listener);
                        }
                    }

                    // Disconnection leaves the static service reference in place.
                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                }, Context.BIND_AUTO_CREATE);
            } else if (!service.isDownloading()) {
                service.startDownload(updateInfo);
            } else {
                // A download is already running, so this request is only acknowledged with a
                // toast.
                Toast.makeText(context, "正在下载更新...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 是否正在下载
     */
    public static boolean isDownloading() {
        // False before any service has connected.
        return service != null && service.isDownloading();
    }
}
