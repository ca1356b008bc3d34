/*
 * Entry points for update checks. The three public check methods only choose skipIgnoreList,
 * forceUpdate and whether to show the dialog, then all call checkUpdateInternal.
 * checkUpdateInternal builds an UpdateChecker and relays its result to an optional
 * UpdateCheckCallback and, for NEWER_VERSION_FOUND only, to an optional UpdateFoundListener. The
 * Bugly methods offer a separate upgrade path, chosen through the update_style manifest item.
 */
package com.ixlelor.bluecollarloan.update;

import android.content.Context;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.tencent.bugly.beta.Beta;

public class UpdateManager {

	/**
	 * 新版本发现监听器
	 */
	public interface UpdateFoundListener {
		void onNewVersionFound();
	}
    
	/**
	 * 检查更新并提供“发现新版本”的回调接口，跳过忽略列表
	 * @param context    上下文环境
	 * @param foundListener   新版本发现监听器
	 */
	public static void checkUpdateWithCallback(final Context context, 
	                                           final UpdateFoundListener foundListener) {
	    
	    // Ignored versions are still offered, so the found listener hears about any needed update
	    // from an allowed host.
	    boolean skipIgnoreList = true;   // 是否跳过忽略列表
	    boolean forceUpdate = false;     // 是否强制更新
	    boolean showDailog = true;       // 是否显示提示框
	    
	    checkUpdateInternal(context, skipIgnoreList, forceUpdate, showDailog, foundListener, null);
	    
	}
   
    /**
     * 检查更新并提供结果回调接口
     * @param context    上下文环境
     * @param skipIgnoreList  是否无视忽略更新的列表
     * @param forceUpdate     是否强制更新
     * @param showDailog      是否显示提示框
     * @param checkListener   更新检查结果监听器
     */
    public static void checkUpdateWithOptions(final Context context, 
            final boolean skipIgnoreList, 
            final boolean forceUpdate,
            final boolean showDailog,
            final UpdateCheckCallback checkListener) {
        
        checkUpdateInternal(context, skipIgnoreList, forceUpdate, showDailog, null, checkListener);
        
    }
	
	/**
	 * 检查更新，同时会过滤忽略列表，并显示提示框
	 * @param context  上下文环境
	 * @param manual   作为是否强制更新传入
	 */
    public static void checkUpdateSilently(Context context, boolean manual) {
        
        boolean skipIgnoreList = false;   // 是否跳过忽略列表
        // The manual flag becomes the checker's forceUpdate; the ignore list is honoured and the
        // dialog is shown.
        boolean forceUpdate = manual;     // 是否强制更新
        boolean showDailog = true;        // 是否显示提示框
        
        checkUpdateInternal(context, skipIgnoreList, forceUpdate, showDailog, null, null);
    }
	
    public static void checkUpdateInternal(final Context context, 
            final boolean skipIgnoreList, 
            final boolean forceUpdate,
            final boolean showDailog,
            final UpdateFoundListener foundListener,
            final UpdateCheckCallback checkListener 
            ) {
        UpdateChecker.create()
        		.setSkipIgnoreList(skipIgnoreList)
        		.setForceUpdate(forceUpdate)
				.setListener(new UpdateCheckCallback() {
					
					@Override
					public void onCheckResult(FCheckState checkState, UpdateInfo updateInfo) {
						// The result listener is called first, for every state, before the found
						// listener.
						if (checkListener != null) {
							checkListener.onCheckResult(checkState, updateInfo);
						}
						switch (checkState) {
						case NEWER_VERSION_FOUND:
							if (foundListener != null) {
								foundListener.onNewVersionFound();
							}
							break;
						default:
							break;
						}
					}
				})
				.checkUpdate(context, showDailog);
    }

	public static void upgradeWithBugly(boolean manualCheck, boolean customParams) {

		// Dialog button texts are set on Beta before checkUpgrade so that the Bugly dialog uses
		// them.
		Beta.strUpgradeDialogUpgradeBtn = BaseApp.getInstance().getResources().getString(R.string.confirm_update_now);
		Beta.strUpgradeDialogCancelBtn = BaseApp.getInstance().getResources().getString(R.string.decline_update);

		Beta.checkUpgrade(manualCheck, customParams);
	}

	/**
	 * 未配置 update_style 或其值包含 bugly 时使用 Bugly 更新
	 */
	public static boolean isBuglyUpdateStyle() {

		UrlManifestItem item = UrlManifestItem.getItemByKeyStrictly("update_style");

		// A missing item means Bugly; an item with a null mRegular returns false.
		return item == null || (item.mRegular != null && item.mRegular.contains("bugly"));
	}
}
