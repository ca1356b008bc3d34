package com.ixlelor.bluecollarloan.wallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;

import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.face.idcard.CustomIDCardScanActivity;
import com.ixlelor.bluecollarloan.face.idcard.IdCardOcrResponse;
import com.ixlelor.bluecollarloan.face.idcard.IdCardOcrScene;
import com.ixlelor.bluecollarloan.face.liveness.CustomLivenessActivity;
import com.ixlelor.bluecollarloan.face.liveness.FaceVerifyRequest;
import com.ixlelor.bluecollarloan.face.liveness.FaceVerifyResponse;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.ui.login.LoginActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RecognizeTest {

    static final String REFUSED = "授权失败，请核准手机系统时间，并确保网络畅通！";

    /**
     * A page asks for a recognition: a guest logs in first, then the licence is asked for; the stand-in
     * refuses, so the dialog shows; retry asks again, cancel answers the page "fail".
     */
    static void pageAsksLoginThenLicence(boolean idCard, String callback, String answer) {
        WalletHost host = new WalletHost();
        WalletHost.guest();
        WebViewActivity page = (WebViewActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url_link", WalletHost.server().baseUrl() + "/files/pages/wallet.html"));
        String json = "{\"callBackName\":\"" + callback + "\"}";
        if (idCard) {
            page.webViewEvent.startIDCardRecognize(json);
        } else {
            page.webViewEvent.startFaceRecognize(json);
        }
        WalletHost.runFor(10);
        assertEquals("请先登录", WalletHost.toast());
        Intent login = WalletHost.nextStart();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        WalletHost.loginSeeded();
        shadowOf(page).receiveResult(login, 88, null);
        assertTrue(WalletHost.idleUntil(() -> WalletHost.dialogText().contains(REFUSED), WalletHost.WAIT));
        Object first = ShadowDialog.getLatestDialog();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(WalletHost.idleUntil(() -> ShadowDialog.getLatestDialog() != first && WalletHost.dialogText().contains(REFUSED), WalletHost.WAIT));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WalletHost.runFor(10);
        assertEquals(answer, shadowOf(page.mCustomWebView.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void idCardFromPageEndsAtRefusedLicence() {
        pageAsksLoginThenLicence(true, "app.onIdCard", "javascript:app.onIdCard(\"{\\\"retmsg\\\":\\\"fail\\\",\\\"retcode\\\":\\\"1\\\"}\")");
    }

    @Test
    public void faceFromPageEndsAtRefusedLicence() {
        pageAsksLoginThenLicence(false, "onFace", "javascript:onFace('{\"retmsg\":\"fail\",\"retcode\":\"1\"}')");
    }

    /**
     * Behind the licence: both scan screens refuse to start their detector; the calls they make on a
     * good capture reach the server, which reads the images it is sent.
     */
    @Test
    public void scanScreensAndTheirServerCalls() {
        WalletHost host = new WalletHost();
        WalletHost.loginSeeded();
        for (Class<? extends Activity> screen : new Class[]{CustomIDCardScanActivity.class, CustomLivenessActivity.class}) {
            Activity scan = host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
            assertTrue(WalletHost.dialogText().contains("检测器初始化失败"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            WalletHost.runFor(10);
            assertTrue(scan.isFinishing());
        }

        Bitmap card = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.BLUE);
        String jpeg = ImageUtils.bitmapToBase64(card);
        AtomicReference<JsonResolver> ocr = new AtomicReference<>(), refused = new AtomicReference<>(), face = new AtomicReference<>();
        new IdCardOcrScene().queryIdCardOcr(answer(ocr), jpeg, "1");
        new IdCardOcrScene().queryIdCardOcr(answer(refused), "bm90IGFuIGltYWdl", "1");
        new FaceVerifyRequest().submit(answer(face), "1700000000", "delta", jpeg, jpeg, "", "", "");
        assertTrue(WalletHost.idleUntil(() -> ocr.get() != null && refused.get() != null && face.get() != null, WalletHost.WAIT));
        IdCardOcrResponse info = (IdCardOcrResponse) ocr.get();
        assertEquals("张三", info.info.name);
        assertEquals("110101199001011234", info.info.number);
        assertTrue(info.info.imageUrl.contains("/files/uploads/idcard_10001_1_"));
        assertEquals("身份证图像无法识别[1]", refused.get().resultInfo);
        assertEquals("1700000000", ((FaceVerifyResponse) face.get()).requestTime);
    }

    static NetCallBack answer(AtomicReference<JsonResolver> into) {
        return new NetCallBack() {
            @Override
            public void onFailed(int code, String info, NetSceneBase scene) {
                JsonResolver failed = new IdCardOcrResponse();
                failed.resultInfo = info;
                into.set(failed);
            }

            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                into.set(resolver);
            }
        };
    }
}
