/*
 * Answers a web page's file input. openFileChooser stores the web view's ValueCallback and shows a
 * dialog offering the album or the camera, each started for a result through the base class.
 * onActivityResult uses the remembered dialog choice to turn the returned Intent into a Uri.
 * onFileChoose hands that Uri to the stored callback and then clears it. doEvent is empty, so this
 * class is driven only through openFileChooser and onActivityResult.
 */
package com.ixlelor.bluecollarloan.view.webview.callback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.view.webview.CustomWebView;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;

public class WebClientCallback extends WebViewCallback {
    /**
     * The pending web view callback. It becomes null once answered, after which onFileChoose does
     * nothing.
     */
    private ValueCallback mUploadMessage;
    /**
     * Built lazily by getFilePath and kept for the object's lifetime, so every camera shot from
     * this object targets the same file.
     */
    private String mFilePath;
    /**
     * Created on the first openFileChooser call and reused on later calls.
     */
    private AlertDialog mChooseFileDialog;
    /**
     * Stays -1 until a dialog item is picked. While it is -1, onActivityResult matches neither
     * case and ignores the result.
     */
    private int mSelectedIndex = -1;

    public WebClientCallback(@NonNull CustomWebView webView) {
        super(webView);
    }

    @Override
    public void doEvent() {

    }

    /**
     * A null callback does nothing. acceptType is not read, and only images are offered.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (uploadMsg != null) {
            File file = new File(getFilePath());
            // Creates the cache directory before the camera is asked to write into it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            mUploadMessage = uploadMsg;

            if (mChooseFileDialog == null) {
                mChooseFileDialog = new AlertDialog.Builder(mCustomWebView.getContext()).setTitle("请选择")
                        .setItems(new String[]{"相册", "照相"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSelectedIndex = which;
                                switch (which) {
                                    //相册
                                    case 0:
                                        doAlbumSelectedEvent();
                                        break;
                                    //照相
                                    case 1:
                                        doCameraSelectedEvent();
                                        break;
                                }
                            }
                        }).create();

                // Dismissing the dialog with back or an outside tap answers null, so the page's
                // pending input is released.
                mChooseFileDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onFileChoose(null);
                    }
                });
            }

            mChooseFileDialog.show();
        }
    }

    private void doCameraSelectedEvent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to mFilePath, which getFilePath already set inside openFileChooser.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
        startActivityForResult(intent);
    }

    private void doAlbumSelectedEvent() {
        Intent i = new Intent();
        i.setType("image/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, "选择图片"));
    }

    private void onFileChoose(Uri uri) {
        if (mUploadMessage != null) {
            if (uri == null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else {
                // 先传入单个uri，失败时改为传入uri数组
                try {
                    // The single-Uri form is tried first. If it throws, a one-element Uri array is
                    // tried, and if that also throws, null is sent, so the callback is answered
                    // and cleared in every branch.
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                } catch (Exception e) {
                    AppLogger.logError("onFileChoose----->", "type_caught_exception", e);
                    try {
                        mUploadMessage.onReceiveValue(new Uri[]{uri});
                    } catch (Exception e1) {
                        mUploadMessage.onReceiveValue(null);
                        AppLogger.logError("onFileChoose----->", "type_caught_exception", e1);
                    }
                    mUploadMessage = null;
                }
            }
        }
    }

    private String getFilePath() {
        if (mFilePath == null) {
            // The external cache can be null, for example when external storage is unavailable,
            // and then the internal cache is used. The file is named by the current time in
            // milliseconds.
            File cacheDir = mCustomWebView.getContext().getExternalCacheDir();

            if (cacheDir == null) {
                cacheDir = mCustomWebView.getContext().getCacheDir();
            }

            mFilePath = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis();
        }

        return mFilePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the dialog item chosen, not on the request code.
        switch (mSelectedIndex) {
            //相册
            case 0:
                Uri uri = null;
                // For the album, a cancel or missing data gives null.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                }
                onFileChoose(uri);
                break;
            //照相
            case 1:
                // A non-OK result answers null here, which clears mUploadMessage, so the
                // onFileChoose call further down finds nothing to answer.
                if (resultCode != Activity.RESULT_OK) {
                    onFileChoose(null);
                }

                Uri resultUri = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    resultUri = data.getData();
                }

                // When the camera returns no Uri, the file passed as EXTRA_OUTPUT is used instead.
                if (resultUri == null) {
                    resultUri = Uri.fromFile(new File(getFilePath()));
                }

                if (resultUri != null) {
                    onFileChoose(resultUri);
                }
                break;
        }
    }
}
