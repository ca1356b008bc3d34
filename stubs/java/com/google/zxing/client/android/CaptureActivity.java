// Stand-in for the zxing Android scanner library's CaptureActivity (com.google.zxing.client.android): not served here.
// No camera can be had, so a scan decodes a QR code from an image picked in the image selector, with zxing core.
package com.google.zxing.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.imagechoose.activity.ImageSelectorActivity;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CaptureActivity extends Activity {

    public interface CustomAdapter {
        void setSystemTintStateBar();

        int getTintStateBarBgColor();

        boolean isUseDefaultHeader();

        ViewGroup getHeaderView(ViewGroup customHeader);

        View getLeftBackIcon(ViewGroup customHeader);

        Class<? extends ImageSelectorActivity> getCustomImageSelectorActivity();
    }

    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_PICK_IMAGE = 0x51;
    private CustomAdapter adapter;
    private int openEnter, openExit, closeEnter, closeExit;

    public void setCustomAdapterBeforeSuperCreate(CustomAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOpenTransition(int enterAnim, int exitAnim) {
        openEnter = enterAnim;
        openExit = exitAnim;
    }

    public void setCloseTransition(int enterAnim, int exitAnim) {
        closeEnter = enterAnim;
        closeExit = exitAnim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No camera is opened, unlike zxing's CaptureActivity, which decodes camera preview frames
        // once it resumes; here a scan begins only on a tap of the album view or a call to
        // startScan.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        ViewGroup header = (ViewGroup) findViewById(R.id.zxing_capture_header);
        View back = findViewById(R.id.zxing_capture_back);
        if (adapter != null) {
            adapter.setSystemTintStateBar();
            getWindow().setStatusBarColor(adapter.getTintStateBarBgColor());
            if (!adapter.isUseDefaultHeader()) {
                header.removeAllViews();
                header.addView(adapter.getHeaderView(header));
                back = adapter.getLeftBackIcon(header);
            }
        }
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        findViewById(R.id.zxing_capture_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
    }

    /** Starts a scan: without a camera, the image to decode is picked in the image selector. */
    public void startScan() {
        Class<? extends ImageSelectorActivity> selector = adapter != null && adapter.getCustomImageSelectorActivity() != null
                ? adapter.getCustomImageSelectorActivity() : ImageSelectorActivity.class;
        startActivityForResult(new Intent(this, selector), REQUEST_PICK_IMAGE);
        overridePendingTransition(openEnter, openExit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<String> paths = data.getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);
        if (paths != null && !paths.isEmpty()) {
            decodeImage(paths.get(0));
        }
    }

    private void decodeImage(String path) {
        File file = new File(path);
        if (file.exists() && !file.canRead()) {
            showPermissionHint(android.R.drawable.ic_dialog_alert, "没有读取图片的权限");
            return;
        }
        Bitmap bitmap = null;
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            Log.w(TAG, "image not read: " + path);
        }
        if (bitmap == null) {
            showNoCodeFound(android.R.drawable.ic_dialog_alert, "图片读取失败");
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Only QR codes are sought, so an image that holds just a one-dimensional barcode ends in
        // 未发现二维码; zxing's own scanner also reads product barcodes such as EAN-13 by default.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            String text = result.getText();
            if (QRCodeConfig.isDebug()) {
                Log.d(TAG, "decoded: " + text);
            }
            if (text.matches("(?i)^https?://\\S+$")) {
                showUrlResult(text);
            } else {
                showNoUrlResult(result, text, bitmap, android.R.drawable.ic_dialog_info);
            }
        } catch (ReaderException e) {
            showNoCodeFound(android.R.drawable.ic_dialog_info, "未发现二维码");
        }
    }

    public void showPermissionHint(int icon, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showUrlResult(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        finish();
    }

    public void showNoUrlResult(Result rawResult, CharSequence displayContents, Bitmap barcode, int icon) {
        Toast.makeText(this, displayContents, Toast.LENGTH_LONG).show();
    }

    public void showNoCodeFound(int icon, String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /** Dismisses a dialog this page shows, if it is showing. */
    public void removeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (closeEnter != 0 || closeExit != 0) {
            overridePendingTransition(closeEnter, closeExit);
        }
    }
}
