/*
 * Customises the library's QR capture screen. Before the parent onCreate runs, it installs an
 * adapter that supplies a white status bar with dark icons, an inflated header with its own back
 * button and the image picker class to use, plus open and close slide transitions. Scan outcomes
 * arrive through overrides: a URL opens a page and then closes the scanner, while non-URL text and
 * no-code results appear in dialogs. The dialog field holds the latest dialog, and each show path
 * and finish remove it before going on.
 */
package com.ixlelor.bluecollarloan.ui.scan;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.navigation.ActivityNavigator;
import com.ixlelor.bluecollarloan.statusbar.StatusBarUtils;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.imagechoose.activity.ImageSelectorActivity;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

public class CustomCaptureActivity extends CaptureActivity {
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The adapter and both transitions are registered before super.onCreate, so they are
        // already in place when the parent class's creation code runs.
        setCustomAdapterBeforeSuperCreate(new CustomAdapter() {


            @Override
            public void setSystemTintStateBar() {
                StatusBarUtils.setDarkIcon(CustomCaptureActivity.this, true);

            }

            @Override
            public int getTintStateBarBgColor() {
                return Color.WHITE;
            }

            @Override
            public boolean isUseDefaultHeader() {
                return false;
            }

            @Override
            public ViewGroup getHeaderView(ViewGroup customHeader) {
                // Inflated with attachToRoot false, so the returned view is not yet attached to
                // customHeader.
                return (ViewGroup) LayoutInflater.from(customHeader.getContext()).inflate(R.layout
                        .layout_custom_capture_header, customHeader, false);
            }

            @Override
            public View getLeftBackIcon(ViewGroup customHeader) {
                return customHeader.findViewById(R.id.mIvQRGoBack);
            }

            @Override
            public Class<? extends ImageSelectorActivity> getCustomImageSelectorActivity() {
                // Points the library at CustomImageSelectorActivity, which gives the picker the
                // same white header and dark status-bar icons.
                return CustomImageSelectorActivity.class;
            }

        });

        setOpenTransition(R.anim.slide_next_enter, R.anim.slide_next_exit);
        setCloseTransition(R.anim.slide_previous_enter, R.anim.slide_previous_exit);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void showPermissionHint(@DrawableRes int icon, String msg) {
        // The previous dialog is removed before a new one is built. The dialog shown is the one
        // DialogUtils.createInitErrorDialog returns.
        removeDialog(dialog);
        dialog = DialogUtils.createInitErrorDialog(this);
        dialog.show();

    }

    @Override
    public void showUrlResult(String url) {
        ActivityNavigator.openUrl(this, url, 47, null);

        // close the scanner shortly after the target page was opened
        BaseApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // overridePendingTransition(0, 0) right after finish asks for no animation on this
                // close.
                finish();
                overridePendingTransition(0, 0);
            }
        }, 500);

    }

    @Override
    public void showNoUrlResult(Result rawResult, CharSequence resultHandlerDisplayContents, Bitmap barcode, @DrawableRes
    int enlargedRawResult) {
        removeDialog(dialog);
        // The first button restarts scanning through startScan and the second finishes the
        // activity. The message comes from resultHandlerDisplayContents.toString(), so that
        // argument must not be null.
        dialog = DialogUtils.buildTwoButtonDialog(this, "扫描结果", resultHandlerDisplayContents.toString(), "重试", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScan();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // Back closes the whole scanner, not just the dialog. Returning false still lets the
        // dialog handle the key as usual.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });

        // The decoded barcode bitmap is used as the icon when there is one; otherwise the drawable
        // resource passed in is used.
        if (barcode == null) {
            dialog.setIcon(enlargedRawResult);
        } else {
            BitmapDrawable drawable = new BitmapDrawable(barcode);
            dialog.setIcon(drawable);
        }

        // Touches outside are ignored, so the dialog ends only through one of its buttons or Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showNoCodeFound(@DrawableRes int resId, String content) {
        removeDialog(dialog);
        dialog = DialogUtils.showMessage(this, content);
        dialog.setIcon(resId);
        dialog.setTitle("解析结果");
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        // Unlike the scan-result dialog, this one can be dismissed by a touch outside, which
        // leaves the scanner running because nothing calls finish on that path.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    @Override
    public void finish() {
        // The dialog is removed before super.finish, so it does not stay attached to a window that
        // is closing.
        removeDialog(dialog);
        super.finish();
    }
}
