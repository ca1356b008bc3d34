/*
 * Turns scene messages, on the looper it was given, into callback calls. Success and failure go to
 * the NetCallBack; start and progress go only to callbacks that are DownloadListener2. A scene
 * without a callback, such as a released or fire-and-forget one, gets nothing.
 */
package com.ixlelor.bluecollarloan.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlelor.bluecollarloan.network.download.DownloadListener2;
import com.ixlelor.bluecollarloan.view.float_warn.NoNetWorkFloatWarningDialog;

public final class SceneHandler extends Handler {
    public SceneHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        NetSceneBase scene = (NetSceneBase) msg.obj;
        if (scene == null || scene.callBack == null)
            return;
        switch (msg.what) {
            // A reply read from cache leaves the no-network dialog as it is; a live success hides
            // it. A success without a resolver is dropped.
            case NetSceneBase.MSG_SUCCESS:
                //在这里消除无网络界面，为了解决缓存弹起无网络问题（取消主线程数据读取）
                if (!scene.mUseCache) {
                    NoNetWorkFloatWarningDialog.hide();
                }
                if (scene.resolver != null) {
                    scene.callBack.onSuccess(scene.resolver, scene);
                }
                break;
            // The failure is reported first; then a -8 code raises the no-network float dialog.
            case NetSceneBase.MSG_FAIL:
                if (scene.resolver == null) {
                    return;
                }
                scene.callBack.onFailed(scene.resolver.resultCode, scene.resolver.resultInfo,
                        scene);
                /** 没网络时弹起悬浮窗 **/
                if (scene.resolver.resultCode == -8) {
                    NoNetWorkFloatWarningDialog.show();
                }
                break;
            // Progress with a total of 0 is skipped.
            case NetSceneBase.MSG_PROGRESS:
                if (scene.mNetResult.total != 0 && scene.callBack != null
                        && scene.callBack instanceof DownloadListener2) {
                    ((DownloadListener2) scene.callBack).onProgress(scene.mNetResult.current,
                            scene.mNetResult.total);
                }
                break;
            case NetSceneBase.MSG_START:
                if (scene.callBack != null && scene.callBack instanceof DownloadListener2) {
                    ((DownloadListener2) scene.callBack).onStart();
                }
                break;
            default:
                break;
        }
    }
}
