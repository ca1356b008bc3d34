/*
 * Keeps version code, channel and guide flag in the private version_config preferences and detects
 * upgrades. checkVersionUpgrade compares the running code with the saved one (0 when none) and, on
 * upgrade, resets the preferences, stores the new code and starts clearing the cache and
 * app_webview directories.
 */
package com.ixlelor.bluecollarloan.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.ui.settings.CacheClearTask;

public class VersionConfig {
	private static SharedPreferences prefs;
	private static boolean           upgraded;

    /**
     * 检查版本更新, 如有更新则保存版本, 版本更新时清理 WebView 的缓存
     */
	public static void checkVersionUpgrade(int currentCode) {
		int savedCode = getSavedVersionCode();
		upgraded = currentCode > savedCode;
		if (upgraded) {
			// Example: saved 103 (or 0 on first install) with current 104 logs the user out; saved
			// 104 with current 105 does not.
			if (savedCode < 104) {
				UserSession.getInstance().logout();
			}
			// Clearing also drops the saved channel and guide flag; saving must follow, or the
			// code would be wiped and every launch would count as an upgrade.
			clearPrefs();
			saveVersionCode(currentCode);
			// 检查 WebView 缓存
			File cache = BaseApp.getInstance().getCacheDir();
			CacheClearTask task = new CacheClearTask(null, cache, new File(cache.getParentFile().getPath() + File.separator + "app_webview"));
			task.start();
		}
	}

	public static boolean isUpgraded() {
		// False until checkVersionUpgrade has run in this process.
		return upgraded;
	}

	private static SharedPreferences getPrefs() {
		if (prefs == null) {
			synchronized (VersionConfig.class) {
				if (prefs == null) {
					prefs = BaseApp.getInstance().getSharedPreferences(
							"version_config", Context.MODE_PRIVATE);
				}
			}
		}
		return prefs;
	}

	@SuppressLint("CommitPrefEdits")
	public static void clearPrefs() {
		getPrefs().edit().clear().commit();
	}

	public static int getSavedVersionCode() {
		return getPrefs().getInt("version_code", 0);
	}

	@SuppressLint("CommitPrefEdits")
	public static void saveVersionCode(int versionCode) {
		getPrefs().edit().putInt("version_code", versionCode).commit();
	}

	public static String getApkChannel() {
		return getPrefs().getString("apk_channel", "");
	}

	@SuppressLint("CommitPrefEdits")
	public static void saveApkChannel(String channel) {
		getPrefs().edit().putString("apk_channel", channel).commit();
	}

	public static void setGuideShown(boolean isShown){
		getPrefs().edit().putBoolean("has_show_guide", isShown).apply();
	}

	public static boolean hasShownGuide(){
		return getPrefs().getBoolean("has_show_guide", false);
	}
}
