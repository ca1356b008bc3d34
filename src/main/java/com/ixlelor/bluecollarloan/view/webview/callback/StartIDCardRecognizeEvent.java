/*
 * Handles a page's request to scan an ID card. doEvent reads the callback name and the card side
 * from the JSON set via json(), then either fetches a scanner license or sends the user to login
 * first. The license is fetched on a NetThreadPool worker, and the check result is posted to the
 * main thread, which launches CustomIDCardScanActivity and records its request code.
 * onActivityResult either restarts the license step after a login result or turns the scan result
 * into a JSON reply to the page's named callback. mStrIDCardCallBackName and isCardFront are set
 * in doEvent and read in every later step, so doEvent must run first.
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
import com.ixlelor.bluecollarloan.face.idcard.CustomIDCardScanActivity;
import com.ixlelor.bluecollarloan.face.idcard.IDCardInfo;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.megvii.idcard.util.Util;
import com.megvii.idcardquality.IDCardQualityLicenseManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动身份证识别
 */
public class StartIDCardRecognizeEvent extends WebViewCallback {
    /**
     * True means the front side. It is set from idcard_type, where 1 (also the default when the
     * key is absent) means front and any other number means the other side.
     */
    private boolean isCardFront;
    /**
     * Request code of the scan launch, which onActivityResult compares to pick out the scan
     * result. It stays 0 until the license step succeeds.
     */
    private short mRequestIDCardCode;
    /**
     * optString yields an empty string for a missing key, and loadCallback rejects that as a
     * callback name.
     */
    private String mStrIDCardCallBackName;

    public StartIDCardRecognizeEvent(@NonNull CustomWebView webView) {
        super(webView);
    }

    @Override
    public void doEvent() {
        try {
            JSONObject jsonObject = new JSONObject(mJsonString);
            mStrIDCardCallBackName = jsonObject.optString("callBackName");
            // For example, {"idcard_type":2} gives false, while a missing key is read as 1 and
            // gives true.
            isCardFront = jsonObject.optInt("idcard_type", 1) == 1;
        } catch (JSONException e) {
            toastShort(e.getMessage());
            AppLogger.logError("startFaceRecognize----->", "type_caught_exception", e);
            // On malformed JSON the page gets no reply, and neither login nor licensing starts.
            return;
        }
        if (UserSession.getInstance().isLoggedIn()) {
            idCardNetWorkWarranty();
        } else {
            toastShort("请先登录");
            // When the login returns, onActivityResult recognises the login result code and
            // resumes with the license step.
            startLogin();
        }
    }

    /**
     * Runs the blocking license fetch off the main thread. Only the license check value crosses
     * back to the UI thread, inside the posted Runnable.
     */
    private void idCardNetWorkWarranty() {
        toastShort("正在联网授权中...");
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Context context = mCustomWebView.getContext();
                com.megvii.licensemanager.Manager networkHelper = new com.megvii.licensemanager.Manager(context);
                final IDCardQualityLicenseManager manager = new IDCardQualityLicenseManager(context);
                networkHelper.registerLicenseManager(manager);
                networkHelper.takeLicenseFromNetwork(Util.getUUIDString(context));
                // A positive value means a usable cached license after the network attempt. Zero
                // or a negative value takes the failure branch.
                final long idCardNetWarranty = manager.checkCachedLicense();
                // 获取授权
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the "authorising" toast that was shown before the fetch.
                        cancelToast();
                        if (idCardNetWarranty > 0) {
                            Intent intent = new Intent(mActivity, CustomIDCardScanActivity.class);
                            intent.putExtra("id_card_front", isCardFront);   // true 启动正面
                            // Kept so that onActivityResult can match the scan's result to this
                            // launch.
                            mRequestIDCardCode = startActivityForResult(intent);
                        } else {
                            // Retry calls this method again and starts a new network fetch. Cancel
                            // leaves the page without any reply.
                            DialogUtils.buildTwoButtonDialog(mActivity, "", "授权失败，请核准手机系统时间，并确保网络畅通！",
                                    "重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    idCardNetWorkWarranty();
                                }
                            }, "取消", null).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 将身份证信息做相应的返回
     *
     * @param isSuccess  是否成功
     * @param idCardInfo 身份证信息对象
     */
    private void returnIDCardResult(boolean isSuccess, IDCardInfo idCardInfo) {
        // retcode and retmsg are strings: "0"/"success" on success and "1"/"fail" otherwise.
        JSONObject jsonObject = new JSONObject();
        try {
            if (isSuccess) {
                jsonObject.put("retmsg", "success");
                jsonObject.put("retcode", "0");
                jsonObject.put("idcard_type", idCardInfo.type);
                jsonObject.put("imgurl", idCardInfo.imageUrl);
                // The name and number are added only when the card's type string is "1". Other
                // types send only the type and the image URL.
                if ("1".equals(idCardInfo.type)) {
                    jsonObject.put("idcard_name", idCardInfo.name);
                    jsonObject.put("idcard_num", idCardInfo.number);
                }
            } else {
                jsonObject.put("retmsg", "fail");
                jsonObject.put("retcode", "1");
            }
        } catch (Exception e) {
            // A failed put is only logged, and the fields added before it are still sent.
            AppLogger.logError("returnIDCardResult----->", "type_caught_exception", e);
        }
        // If callBackName is missing or does not match, the result is dropped with only a warning.
        // This applies to success and failure alike.
        loadCallback(mStrIDCardCallBackName, jsonObject);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result is checked first, by result code alone, so a completed login resumes
        // the license step.
        if (isResult4LoginSuccess(requestCode, resultCode)) {
            idCardNetWorkWarranty();
        } else {
            // Only RESULT_OK with data under the stored scan code counts. A missing id_card_item
            // extra still produces a failure reply.
            if (requestCode == mRequestIDCardCode && resultCode == Activity.RESULT_OK && data != null) {
                IDCardInfo idCardInfo = data.getParcelableExtra("id_card_item");
                returnIDCardResult(idCardInfo != null, idCardInfo);
            } else {
                // A cancelled scan, any other code, or missing data all reply with retcode "1".
                returnIDCardResult(false, null);
            }
        }
    }

    /**
     * Main-thread handler that holds its event only weakly, so queued messages do not keep the
     * event alive. Message 1 launches the scan for the event's side, and message 2 only clears
     * toasts.
     */
    private static class IDCardHandler extends Handler {
        private WeakReference<StartIDCardRecognizeEvent> weakReference;

        public IDCardHandler(Looper looper, StartIDCardRecognizeEvent idCardRecognizeHelper) {
            super(looper);
            weakReference = new WeakReference<>(idCardRecognizeHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference == null) {
                removeMessages(1);
                removeMessages(2);
            } else {
                StartIDCardRecognizeEvent idCardRecognizeHelper = weakReference.get();
                // If the event, its web view or its activity is gone, pending messages 1 and 2 are
                // removed instead of handled.
                if (idCardRecognizeHelper == null || idCardRecognizeHelper.mCustomWebView == null || idCardRecognizeHelper.mActivity == null) {
                    removeMessages(1);
                    removeMessages(2);
                } else {
                    // Toasts are cleared for every message before the switch runs.
                    DialogUtils.cancelToasts();
                    switch (msg.what) {
                        case 2:
                            break;
                        case 1:
                            // 开始身份证识别
                            Intent intent = new Intent(idCardRecognizeHelper.mActivity, CustomIDCardScanActivity.class);
                            intent.putExtra("id_card_front", idCardRecognizeHelper.isCardFront);   // true 启动正面
                            idCardRecognizeHelper.startActivityForResult(intent);
                            break;
                    }
                }
            }
        }
    }
}
