/*
 * Connects a file download scene to its NetCallBack. On success the file goes through the
 * resolver, and MSG_SUCCESS or MSG_FAIL is posted with sendMsg2Main. On failure the callback
 * receives a message text from ErrorMessages, and progress is posted as MSG_PROGRESS.
 * startDownload registers the listener and queues the scene on NetThreadPool.
 */
package com.ixlelor.bluecollarloan.network.download;

import android.content.Context;

import com.ixlelor.bluecollarloan.network.ErrorMessages;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetThreadPool;

import java.io.File;

/**
 * 把 resolver处理的结果给 NetCallBack
 */
public class DefaultFileDownloadScene extends FileDownloadScene {
    protected String sceneTag = "NormalJsonSceneBase";

    @Override
    protected void onSuccess(File targetFile) {
        notifySuccess(targetFile);
    }

    public DefaultFileDownloadScene(Context context, String url) {
        super(context, url);
    }

    /**
     * 失败回调
     */
    @Override
    protected void onFailed(int errorCode) {
        NetCallBack callBack = getCallBack();
        if (callBack != null) {
            String errMessage = ErrorMessages.getMessage(errorCode);
            // FileDownloadScene reports -9 for an HTTP status other than 200, 206 or 416, so
            // mNetResult.statusCode is appended in brackets.
            if (errorCode == -9) {
                errMessage = errMessage + "[" + mNetResult.statusCode + "]";
            }
            callBack.onFailed(errorCode, errMessage, this);
        }
    }

    @Override
    protected boolean onUpdateProgress(long downloadSize, long totalSize) {
        // Only the MSG_PROGRESS code is posted, not the sizes, and true is always returned.
        sendMsg2Main(MSG_PROGRESS);
        return true;
    }

    protected void notifySuccess(File result) {
        NetCallBack callBack = getCallBack();
        if (callBack != null) {
            notifyResult(result, callBack);
        }
    }

    protected void notifyResult(File result, NetCallBack callBack) {
        boolean _isOk;
        // A null file is reported as failure with resultCode -4.
        if (result == null) {
            resolver.resultCode = -4;
            _isOk = false;
        } else {
            // Otherwise the resolver's parse result decides between success and failure for this
            // scene's id.
            _isOk = resolver.parse(result, getId());
        }
        if (callBack != null) {
            if (!_isOk) {
                sendMsg2Main(MSG_FAIL);
            } else {
                sendMsg2Main(MSG_SUCCESS);
            }
        }
    }


    public long startDownload(DownloadListener2 downloadListener) {
        setCallBack(downloadListener);
        // The scene itself is the Runnable; the returned id is the same one later passed to
        // resolver.parse.
        NetThreadPool.execute(this);
        return getId();
    }
}
