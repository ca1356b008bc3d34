/*
 * Runs a face liveness check for the web page and reports the outcome to the page's callback.
 * doEvent stores the callback name and starts the flow: a user who is not logged in is sent to
 * login first, and a successful login result starts it again. The liveness license is then fetched
 * from the network on a worker thread. With a valid license, CustomLivenessActivity is launched
 * for a result; otherwise a retry dialog appears. onActivityResult turns the liveness result into
 * a success or failure JSON object for the stored callback.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.face.liveness.CustomLivenessActivity;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.megvii.livenessdetection.LivenessLicenseManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class StartFaceRecognizeEvent extends WebViewCallback {
    /**
     * The callback name from the request. It is kept in a field because the result arrives later,
     * in onActivityResult.
     */
    private String mStrLivingCallBackName;

    /**
     * Starts empty and is overwritten only when a liveness result carries data, so a success
     * without data reuses the earlier value.
     */
    private String mStrTimestamp = "";//活体识别页面返回的时间戳
    /**
     * The request code returned when the liveness screen was launched. onActivityResult compares
     * it with the incoming code to tell the liveness result apart from the login result.
     */
    private short mRequestLivenessCode;

    public StartFaceRecognizeEvent(@NonNull CustomWebView view) {
        super(view);
    }

    @Override
    public void doEvent() {
        try {
            JSONObject json = new JSONObject(mJsonString);
            mStrLivingCallBackName = json.optString("callBackName");
        } catch (Exception e) {
            AppLogger.logError("startFaceRecognize----->", "type_caught_exception", e);
            // Without a parsed callback name the result could not be delivered, so detection is
            // not started.
            return;
        }
        startLivingDetection();
    }

    /**
     * Login comes first. After a successful login result, onActivityResult calls
     * faceNetWorkWarranty directly and does not check the session again.
     */
    private void startLivingDetection() {
        //判断是否登录
        if (UserSession.getInstance().isLoggedIn()) {
            //联网授权
            faceNetWorkWarranty();
        } else {
            toastShort("请先登录");
            startLogin();
        }
    }

    private void faceNetWorkWarranty() {
        toastShort("正在联网授权中...");
        // Fetching the license uses the network, so it runs on NetThreadPool, and the UI work that
        // follows is posted back to the main thread.
        NetThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                final Context context = mCustomWebView.getContext();
                final com.megvii.licensemanager.Manager megviiHelper = new com.megvii.licensemanager.Manager(context);
                final LivenessLicenseManager manager = new LivenessLicenseManager(context);
                megviiHelper.registerLicenseManager(manager);
                String configContent = com.megvii.demo.liveness.util.ConUtil.getUUIDString(context);
                megviiHelper.takeLicenseFromNetwork(configContent);
                // Read after the network request has returned; a value above 0 is taken as a
                // usable license, and 0 or below leads to the retry dialog.
                final long inTime = manager.checkCachedLicense();

                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //取消联网授权提示
                        cancelToast();
                        //启动动活体识别页面
                        if (inTime > 0) {
                            Intent intent = new Intent(mActivity, CustomLivenessActivity.class);
                            mRequestLivenessCode = startActivityForResult(intent);
                        } else {
                            //授权失败
                            DialogUtils.buildTwoButtonDialog(mActivity, "", "授权失败，请核准手机系统时间，并确保网络畅通！", "重试",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retry runs the whole fetch again, including the
                                            // toast and the worker thread.
                                            faceNetWorkWarranty();
                                        }
                                    }, "取消", null).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the payload for the stored callback. Success carries retmsg success, retcode 0,
     * request_time and face_recognition_type 1, while failure carries only retmsg fail and retcode
     * 1. All codes are strings.
     */
    private void returnLivingDetectionResult(boolean isSuccess) {
        JSONObject json = new JSONObject();
        try {
            if (isSuccess) {
                json.put("retmsg", "success");
                json.put("retcode", "0");
                json.put("request_time", mStrTimestamp);
                json.put("face_recognition_type", "1");
            } else {
                json.put("retmsg", "fail");
                json.put("retcode", "1");
            }
        } catch (Exception e) {
            AppLogger.logError("returnLivingDetectionResult----->", "type_caught_exception", e);
        }

        // Called even if a put failed, so the page always gets a callback, perhaps with only part
        // of the object filled in.
        loadCallback(mStrLivingCallBackName, json);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result is checked first. Any result that is neither a successful login nor an
        // OK liveness result, such as a cancelled liveness screen or a failed login, is reported
        // to the page as a failure.
        if (isResult4LoginSuccess(requestCode, resultCode)) {  //登录成功返回
            faceNetWorkWarranty();
        } else if (requestCode == mRequestLivenessCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // getStringExtra returns null when the extra is absent, and org.json's put with a
                // null value then leaves request_time out of the success payload.
                mStrTimestamp = data.getStringExtra("timestamp");
            }
            returnLivingDetectionResult(true);
        } else {//其他失败情况
            returnLivingDetectionResult(false);
        }
    }

    /**
     * Handles the license outcome on a given looper: message 1 launches the liveness screen and
     * message 2 shows the retry dialog. It holds the event through a WeakReference so that queued
     * messages do not keep the event alive.
     */
    private static class FaceHandler extends Handler {
        private WeakReference<StartFaceRecognizeEvent> weakReference;

        public FaceHandler(Looper looper, StartFaceRecognizeEvent faceEvent) {
            super(looper);
            weakReference = new WeakReference<>(faceEvent);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference == null) {
                removeMessages(1);
                removeMessages(2);
                return;
            }
            final StartFaceRecognizeEvent faceEvent = weakReference.get();
            // When the event has been collected or has lost its view or activity, pending messages
            // 1 and 2 are removed and nothing is shown.
            if (faceEvent == null || faceEvent.mCustomWebView == null || faceEvent.mActivity == null) {
                removeMessages(1);
                removeMessages(2);
                return;
            }
            switch (msg.what) {
                // Runs after a granted license: the fetch toast is cleared first, then the
                // liveness screen is started for a result.
                case 1: {
                    //取消联网授权提示
                    DialogUtils.cancelToasts();
                    //启动动活体识别页面
                    faceEvent.startActivityForResult(new Intent(faceEvent.mActivity, CustomLivenessActivity.class));
                    break;
                }
                // Runs after a refused license: the toast is cleared, and the dialog's retry
                // button starts the fetch again through faceNetWorkWarranty.
                case 2:
                    //取消联网授权提示
                    DialogUtils.cancelToasts();
                    //授权失败
                    DialogUtils.buildTwoButtonDialog(faceEvent.mActivity, "", "授权失败，请核准手机系统时间，并确保网络畅通！", "重试",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    faceEvent.faceNetWorkWarranty();
                                }
                            }, "取消", null).show();
                    break;
            }
        }
    }
}
