/*
 * Tests the album path of CustomCaptureActivity. Each scan takes a generated PNG, returned as the
 * result of a CustomImageSelectorActivity start, instead of camera frames. image draws a QR code
 * into a temp file, scan hands that file's path back as the picker's result, and scanResults
 * chains three scans: text, no code, and a server url. The checks cover the result dialogs, the
 * WebViewActivity start and the scanner finishing.
 */
package com.ixlelor.bluecollarloan.wallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixlelor.bluecollarloan.AppTestRunner;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.ui.scan.CustomCaptureActivity;
import com.ixlelor.bluecollarloan.ui.scan.CustomImageSelectorActivity;
import com.ixlelor.bluecollarloan.view.webview.WebViewActivity;
import com.ixlelor.imagechoose.activity.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ScanTest {

    /** An image file holding a QR code of the text (none when text is null). */
    static String image(String text) throws Exception {
        // A 200 by 200 canvas, the same size passed to encode, so each matrix cell maps to exactly
        // one pixel.
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // The UTF-8 hint lets the non-ASCII text round-trip. Null text leaves m null, which gives
        // a blank image.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set cells are drawn black (0) and all others white, so with m null every pixel
                // is white.
                image.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The picker result carries a file path, so the image goes to a temp file; it is not
        // deleted here.
        File file = File.createTempFile("scan", ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** Scans the image picked in the gallery (the stand-in's source of frames). */
    static void scan(Activity scanner, String path) {
        // nextStart drains the whole start queue, so the picker must be the latest start the
        // scanner asked for.
        Intent pick = WalletHost.nextStart();
        assertEquals(CustomImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        // RESULT_OK with a one-path list under EXTRA_RESULT reaches the scanner as if the user had
        // picked that image.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT, paths));
    }

    /** A URL opens its page and closes the scanner; a text shows its dialog (retry scans again); no code says so. */
    @Test
    public void scanResults() throws Exception {
        WalletHost host = new WalletHost();
        Activity scanner = host.start(new Intent(RuntimeEnvironment.getApplication(), CustomCaptureActivity.class));
        // The album tap is what queues the picker start that scan reads.
        scanner.findViewById(R.id.zxing_capture_album).performClick();
        scan(scanner, image("会员号 A-1024"));
        assertTrue(WalletHost.dialogText(), WalletHost.dialogText().contains("扫描结果\n会员号 A-1024"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retry opens the picker again, which is why the next scan needs no album tap.
        WalletHost.runFor(10);
        scan(scanner, image(null));
        assertTrue(WalletHost.dialogText(), WalletHost.dialogText().contains("解析结果\n未发现二维码"));

        // The no-code dialog is dismissed rather than answered, so the album must be tapped again
        // to start the next pick.
        ShadowDialog.getLatestDialog().dismiss();
        scanner.findViewById(R.id.zxing_capture_album).performClick();
        String url = WalletHost.server().baseUrl() + "/files/wallet/protocol.html";
        scan(scanner, image(url));
        Intent page = WalletHost.nextStart();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url_link"));
        // The scanner is still open right after the page start; it is only seen finishing once
        // this much looper time has run.
        WalletHost.runFor(600);
        assertTrue(scanner.isFinishing());
    }
}
