package com.ixlelor.bluecollarloan.update;

/**
 * 检查版本更新结果
 */
public interface UpdateCheckCallback {

	/**
	 * 检查更新的结果回调
	 * @param state 检查更新的结果状态
	 * @param updateInfo 检查结果相关的数据
	 */
	void onCheckResult(FCheckState state, UpdateInfo updateInfo);

}
