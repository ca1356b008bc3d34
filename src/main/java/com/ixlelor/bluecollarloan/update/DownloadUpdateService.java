/*
 * Bound service that downloads an update APK and shows its progress in a status-bar notification.
 * Binding with an UpdateInfo under "update_bean" starts the download at once. Callbacks from
 * DefaultFileDownloadScene are forwarded to an optional progress listener, drive
 * updateNotification and keep the downloading flag current. On success the file's MD5 decides
 * between starting installation and deleting the file with a failure notice, and the service stops
 * itself after either outcome.
 */
package com.ixlelor.bluecollarloan.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.download.DefaultFileDownloadScene;
import com.ixlelor.bluecollarloan.network.download.DownloadListener2;
import com.ixlelor.bluecollarloan.network.download.FileResultResolver;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.MD5;

import java.io.File;

public class DownloadUpdateService extends Service {

	/**
	 * Last state shown, used to skip repeated updates; its start value differs from 0, so the
	 * first call from onStart is never skipped.
	 */
	private int lastProgress = -47;

	private NotificationManager notificationManager;
	private Notification notification;

	private DownloadListener2 progressListener;
	
	private String apkPath;

    private boolean downloading = false;

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {

        if (intent == null) {
            return null;
        }
        // An intent without a parcelable "update_bean" gets no binder and starts no download.
        UpdateInfo updateBean = (UpdateInfo) intent.getExtras().getParcelable("update_bean");
        if (updateBean == null) {
            return null;
        }
        // 绑定时即开始下载
        startDownload(updateBean);
        // Each bind that carries an UpdateInfo starts its own download.
        return new DownloadBinder();
        
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	public void startDownload(final UpdateInfo updateBean) {

		final String filePath = updateBean.getDownloadUrl();

        DefaultFileDownloadScene fileDownloadScene =
                new DefaultFileDownloadScene(this,filePath);

		fileDownloadScene.startDownload(new DownloadListener2() {
			@Override
			public void onProgress(long bytes, long total) {

				if (progressListener != null) {
					progressListener.onProgress(bytes, total);
				}

				// Integer percent: 512 of 2048 bytes gives 25.
				int progress = (int) (bytes * 100 / total);

				// 100 is left out here so the finished notification appears only after the MD5
				// check in onSuccess.
				if (progress != 100) {
					updateNotification(progress);
                    downloading = true;
				}

			}

			@Override
			public void onStart() {
                downloading = true;
				if (progressListener != null) {
					progressListener.onStart();
				}

				updateNotification(0);
			}

			@Override
			public void onFailed(int tipsId, String tips, NetSceneBase netScene) {

				updateNotification(-1);

				if (progressListener != null) {
					progressListener.onFailed(tipsId, tips, netScene);
				}
                downloading = false;
				stopSelf();
			}

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase netScene) {


                if(progressListener != null){
                    progressListener.onSuccess(response,netScene);
                }
                FileResultResolver resolver = (FileResultResolver)response;

                File srcFile = resolver.resultFile;
                // Stored before updateNotification(100), which builds the install intent from
                // apkPath.
                apkPath = srcFile.getAbsolutePath();

				// The expected hash from UpdateInfo is compared, ignoring case, with the hash of
				// the downloaded file.
				boolean checkOK = updateBean.getMd5().equalsIgnoreCase(MD5.md5File(srcFile));

				if (checkOK) {
					updateNotification(100);
				} else {
					// delete the error file.
					if (srcFile.isFile() && srcFile.exists()) {
						srcFile.delete();
						Toast.makeText(getApplicationContext(), "文件校验失败，已删除", Toast.LENGTH_LONG)
								.show();
						cancelNotification();
						// cancelNotification removes the progress notification under id 0 before
						// the failure notice is posted under its own id.
						updateNotification(-1);
					}
				}

                downloading = false;
				stopSelf();

            }

		});

	}

	public class DownloadBinder extends Binder {
		public DownloadUpdateService getService() {
			return DownloadUpdateService.this;
		}
	}
    
    /**
     * True from onStart until the download ends in success or failure.
     */
    public boolean isDownloading() {
        return this.downloading;
    }

	public void setProgressListener(DownloadListener2 progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * 更新通知栏：-1 下载失败，0 准备下载，100 下载完成，其余为下载进度
	 */
	private void updateNotification(int updateState) {

		// Identical states are dropped, so many onProgress calls within the same percent post only
		// one update.
		if (lastProgress == updateState) {
			return;
		}

		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// One Notification object is reused for all progress states and is only replaced on
		// failure.
		if (notification == null) {
			notification = new Notification(R.drawable.tiqianle_launcher, getString(R.string.prepare_update),
					System.currentTimeMillis());
			notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
		}

		switch (updateState) {
		case 0:
			notification.setLatestEventInfo(this, getString(R.string.tiqianle_app_name), getString(R.string.prepare_update), null);
			break;
		case -1:
			// Failure clears the progress notification and posts a fresh one under id 47; it
			// returns before lastProgress is set, so a later -1 is not skipped.
			notificationManager.cancel(0);
			notification = new Notification(R.drawable.tiqianle_launcher, getString(R.string.download_update_failed),
					System.currentTimeMillis() + 100);
			notification.setLatestEventInfo(this, getString(R.string.tiqianle_app_name), getString(R.string.download_update_failed),
					null);
			notificationManager.notify(47, notification);
			return;
		case 100:
			notification.setLatestEventInfo(this, getString(R.string.tiqianle_app_name), getString(R.string.download_finish_click2update),
                    PendingIntent
                    .getActivity(BaseApp.getInstance(), 1, DeviceUtil.buildInstallIntent(apkPath, this),
                            PendingIntent.FLAG_UPDATE_CURRENT));
			// Installation is started directly, as well as being offered through the
			// notification's tap intent.
			DeviceUtil.installApk(apkPath, this);
			break;
		default:
			notification.setLatestEventInfo(this, getString(R.string.tiqianle_app_name),
					getString(R.string.downloading_update) + updateState + "%", null);
			break;
		}
		// Every state except failure is shown under id 0, so each update replaces the previous
		// one.
		notificationManager.notify(0, notification);
		lastProgress = updateState;
	}

	private void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(0);
		}
	}
}
