/*
 * Captures one side of an ID card with the camera, checks preview frames with a quality-assessment
 * detector, and sends the first acceptable crop for OCR, returning the parsed card info to the
 * caller. onResume builds the detector and registers as texture listener; the camera opens only
 * once surfaceReady is true, either right then or in onSurfaceTextureAvailable. Preview frames
 * pass through a one-slot queue to RecognizeThread, which crops against the indicator frame, runs
 * the detector and posts hints or progress to a main-looper MessageHandler. On a valid frame the
 * thread releases the camera and uploads the crop through IdCardOcrScene, whose callback sets
 * RESULT_OK with the IDCardInfo and finishes. onPause releases the camera, and onDestroy stops the
 * thread before releasing the detector.
 */
package com.ixlelor.bluecollarloan.face.idcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.megvii.idcard.util.IDCardIndicator;
import com.megvii.idcardquality.IDCardQualityResult;
import com.megvii.idcardquality.bean.IDCardAttr;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * desc： 自定义身份证拍照activity
 */

public class CustomIDCardScanActivity extends Activity implements Camera.PreviewCallback,TextureView.SurfaceTextureListener{
    /**
     * 是否为正面
     */
    private boolean frontSide;

    /**
     * 相机预览层
     */
    private TextureView previewView;

    /**
     * 相机指示边框
     */
    private IDCardIndicator indicator;


    /**
     * 身份证识别库SDKLibrary类
     */
    private com.megvii.idcardquality.IDCardQualityAssessment detector;

    /**
     * 身份证图片的一面(正面或者反面)
     */
    private IDCardAttr.IDCardSide side;

    /**
     * Created by startRecognition with capacity one; while it is still null, onPreviewFrame drops
     * every frame.
     */
    private BlockingQueue<byte[]> frameQueue;

    /**
     * At most one thread per activity; a non-null value makes startRecognition return at once.
     */
    private RecognizeThread recognizeThread = null;

    private TextView progressText;

    private LinearLayout progressLayout;

    private AlertDialog dialog;

    private Camera camera;

    /**
     * Set in openCamera and read by the recognition thread as the width and height of each frame.
     */
    private Camera.Size previewSize = null;

    /**
     * When true, openCamera swaps the preview dimensions and sets a display orientation, and the
     * recognition thread rotates each frame by cameraOrientation and swaps width and height.
     */
    private boolean rotated = false;

    // 当前摄像头的角度
    private int cameraOrientation;

    /**
     * Bound to the application's main looper, so the recognition thread can post UI work through
     * it.
     */
    private MessageHandler messageHandler;

    /**
     * Set when the texture becomes available and cleared when it is destroyed; the camera is
     * opened only while it is true.
     */
    private boolean surfaceReady = false;

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        /**
         * Message codes: a hint toast whose obj is the text, the recognizing progress view, and an
         * image failure that finishes the activity.
         */
        public final int toastWhat = 1;
        public final int recognizingWhat = 2;
        public final int failWhat = 3;
        public MessageHandler(){
            super(BaseApp.getInstance().getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the activity is finishing are dropped, so a late hint or
            // failure can't toast or finish a second time.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case toastWhat:
                    String resultString = (String) msg.obj;
                    DialogUtils.showToast(resultString, Toast.LENGTH_SHORT);

                    break;

                case recognizingWhat:
                    showProgress(true,"正在识别");
                    break;
                case failWhat:
                    DialogUtils.showToast("图像处理异常", Toast.LENGTH_SHORT);
                    // After an encoding failure the activity closes without a result.
                    finish();
                    break;
            }
        }

        /**
         * Removes pending messages of all three codes; onDestroy calls it so nothing reaches a
         * destroyed activity.
         */
        public void clearMessages() {
            removeMessages(toastWhat);
            removeMessages(recognizingWhat);
            removeMessages(failWhat);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcardscan_layout);

        initViews();//初始化view
    }

    /**
     * 初始化view
     */
    private void initViews() {
        messageHandler = new MessageHandler();

        progressLayout = (LinearLayout) findViewById(R.id.mLlPbContainer);
        progressText = (TextView) findViewById(R.id.mTvPbDesc);

        previewView = (TextureView) findViewById(R.id.idcardscan_layout_surface);
        indicator = (IDCardIndicator) findViewById(R.id.idcardscan_layout_indicator);

        // 图片的正反面
        frontSide = this.getIntent().getBooleanExtra("id_card_front", true);
        // The extra defaults to front when it is missing; side tells the detector which face to
        // check, and frontSide also picks the type sent to the server.
        side = frontSide ? IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT : IDCardAttr.IDCardSide.IDCARD_SIDE_BACK;
    }

    /**
     * 进度条显示控制
     */
    private void showProgress(boolean show,String desc){
        if(show){
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(desc);
        }else{
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logWarn("onResume----->before");

        // A new detector is built and initialised on every resume.
        detector = new com.megvii.idcardquality.IDCardQualityAssessment();
        //构造识别器
        boolean result = detector.init(this, com.megvii.idcard.util.Util.readModel(this));
        // If init fails, any progress is hidden, an earlier dialog is replaced, and the method
        // returns before the camera or the thread starts.
        if (!result) {
            //初始化识别检测失败
            showProgress(false,"");
            DialogUtils.dismissDialog(dialog);
            dialog = DialogUtils.showMessageWithListener(this, "检测器初始化失败", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Not cancelable, so the only way out is its button, which finishes the activity.
            dialog.setCancelable(false);
            dialog.show();
            return;
        }

        AppLogger.logWarn("onResume----->after");

        previewView.setVisibility(View.VISIBLE);

        // The camera is opened from onSurfaceTextureAvailable, once the texture exists. A texture
        // kept through onPause gets no second call, so the camera released there reopens here.
        previewView.setSurfaceTextureListener(this);
        // Does nothing while surfaceReady is false, which is the case on the first resume.
        startCameraAndRecognition();

        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview asks for a single autofocus pass.
                triggerAutoFocus();
            }
        });
    }

    /**
     * 初始化摄像头，通过工具类获取支持的预览宽高
     */
    private void openCamera() throws IOException {
            // Opens camera id 0; any exception reaches startCameraAndRecognition, which shows the
            // init-error dialog.
            camera = Camera.open(0);
            if (camera == null) {
                return;
            }
            indicator.setVisibility(View.VISIBLE);

            // The display size is the target when choosing the preview size and fitting the view.
            int previewWidth = getWindowManager().getDefaultDisplay().getWidth();
            int previewHeight = getWindowManager().getDefaultDisplay().getHeight();

            Camera.Parameters params = camera.getParameters();
            // Picks the supported preview size whose aspect ratio is nearest to the display's.
            previewSize = com.megvii.idcard.util.Util.getNearestRatioSize(params, previewWidth, previewHeight);
            int picWidth = previewSize.width;
            int picHeight = previewSize.height;

            params.setPreviewSize(previewSize.width, previewSize.height);
            // 自动连续对焦
            if(params.getSupportedFocusModes().contains("continuous-video")){
                params.setFocusMode("continuous-video");
            }
            camera.setParameters(params);

            // Fits the preview inside the display at its own aspect ratio: display 1080x1920 with
            // preview 1920x1080 gives ratios 0.5625 and 1.78, min 0.5625, layout 1080x607.
            float widthRatio = previewWidth * 1.f / picWidth;
            float heightRatio = previewHeight * 1.f / picHeight;
            float ratio = Math.min(widthRatio, heightRatio);
            int layoutWidth = (int) (ratio * picWidth);
            int layoutHeight = (int) (ratio * picHeight);

            // With rotation the preview's width and height trade places before fitting, so the
            // view takes the rotated frame's shape.
            if (rotated) {
                widthRatio = previewWidth * 1.f / picHeight;
                heightRatio = previewHeight * 1.f / picWidth;
                ratio = Math.min(widthRatio, heightRatio);
                layoutWidth = (int) (ratio * picHeight);
                layoutHeight = (int) (ratio * picWidth);
            }
            //预览界面控件的参数设置,layoutWidth和layoutHeight是相机预览界面的宽高
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            previewView.setLayoutParams(layoutParams);
            // The indicator gets the same size and position as the preview, so its relative frame
            // maps straight onto the camera image.
            indicator.setLayoutParams(layoutParams);

            // The texture exists here because this runs only while surfaceReady is true.
            camera.setPreviewTexture(previewView.getSurfaceTexture());
            // Sends every preview frame to onPreviewFrame until releaseCamera clears the callback.
            camera.setPreviewCallback(this);
            camera.startPreview();

        // The display orientation is changed only in the rotated case; otherwise the camera keeps
        // its default.
        if (rotated) {
            cameraOrientation = computeDisplayOrientation();
            camera.setDisplayOrientation(cameraOrientation);
        }
    }

    /**
     * 识别线程开始
     */
    private void startRecognition() {
        // With one slot, offer() in onPreviewFrame drops frames while the thread is busy. The
        // camera callback never blocks, and the detector gets a frame no older than one slot.
        // After a pause the thread already started takes the frames of the reopened camera.
        if (recognizeThread != null) {
            return;
        }
        frameQueue = new LinkedBlockingDeque<>(1);
        recognizeThread = new RecognizeThread();
        recognizeThread.start();

    }

    /**
     * 主动对焦
     */
    private void triggerAutoFocus() {
        // Cancels any focus in progress, switches to auto mode and runs one autofocus pass with no
        // callback; the mode then stays auto. Errors are ignored, so a tap with no camera or an
        // unsupported mode does nothing.
        try {
            if (camera != null) {
                camera.cancelAutoFocus();
                Camera.Parameters params = camera.getParameters();
                // 主动对焦
                params.setFocusMode("auto");
                camera.setParameters(params);
                camera.autoFocus(null);
            }
        }catch (Exception e){

        }
    }

    /**
     * Called from onResume and from onSurfaceTextureAvailable, and acts only when the surface is
     * ready. If opening fails, it logs, hides progress, shows the init-error dialog and does not
     * start the recognition thread.
     */
    private void startCameraAndRecognition(){
        if(surfaceReady){
            try {
                openCamera();
            } catch (Exception e) {
                AppLogger.logError("CustomIDCardScanActivity----->open camera","type_caught_exception",e);
                showProgress(false,"");
                DialogUtils.dismissDialog(dialog);
                dialog = DialogUtils.createInitErrorDialog(this);
                dialog.show();
                return;
            }
            // Once the camera is open, progress is hidden and the thread starts; if the thread
            // already exists, startRecognition does nothing.
            showProgress(false,"");
            startRecognition();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceReady = true;
        startCameraAndRecognition();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing the flag keeps a later onResume from opening the camera on a texture that is
        // gone. Returning false leaves the SurfaceTexture unreleased by the TextureView.
        surfaceReady = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 摄像头预览返回的帧数据
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // offer() never blocks; while the single slot is full the new frame is dropped.
        if (frameQueue != null) {
            frameQueue.offer(data);
        }
    }

    /**
     * 计算相机预览的显示角度
     */
    public int computeDisplayOrientation() {
        // Combines the camera's mounting angle with the screen rotation: a back camera at 90 with
        // ROTATION_0 gives (90-0+360)%360 = 90; a front camera at 270 with ROTATION_90 gives
        // (360-(90+270)%360)%360 = 0.
        int rotation = 0;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0 , camInfo);

        int degree = 0;

        int rotat = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotat) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;

        }

        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // compensate the mirror
            rotation = (360 - (degree + camInfo.orientation) % 360) % 360;
        } else { // back-facing
            rotation = (camInfo.orientation - degree + 360) % 360;
        }
        return rotation;
    }

    /**
     * Also correct for negatives, since an odd negative leaves remainder -1, not 0.
     */
    public boolean isEven(int num){
        return (num % 2 == 0);
    }


    /**
     * Takes frames one at a time, crops them to the indicator, scores them with the detector, and
     * stops after the first valid result.
     */
    private class RecognizeThread extends Thread {
        /**
         * Set on success so the loop ends after one upload.
         */
        boolean finished = false;

        /**
         * Throttle state for hints: the last failure type shown, when it was shown, and its text.
         */
        private IDCardQualityResult.IDCardFailedType lastFailure;
        private long lastHintTime = 0;
        private String lastHint = "";

        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a frame arrives, including after onPause until the camera
                    // reopens. The interrupt from onDestroy throws here; the catch below ends the
                    // thread.
                    byte[] data = frameQueue.take();
                    if (data == null || finished || isFinishing()) {
                        break;
                    }

                    // The preview size is set by openCamera before the camera can deliver any
                    // frame.
                    int width = previewSize.width;
                    int height = previewSize.height;

                    if (rotated) {
                        data = com.megvii.idcard.util.RotaterUtil.rotate(data, width, height, cameraOrientation);
                        int tmpWidth = width;
                        width = height;
                        height = tmpWidth;
                    }

                    // The indicator position is used as fractions of the frame: left 0.1 on a
                    // 1920-wide frame gives x 192.
                    RectF rect = indicator.getPosition();

                    Rect indicatorRect = new Rect();
                    indicatorRect.left = (int) (rect.left * width);
                    indicatorRect.top = (int) (rect.top * height);
                    indicatorRect.right = (int) (rect.right * width);
                    indicatorRect.bottom = (int) (rect.bottom * height);

                    // Each edge is moved inward to an even coordinate, left and top up, right and
                    // bottom down: left 193 becomes 194 and right 1727 becomes 1726.
                    if (!isEven(indicatorRect.left)) {
                        indicatorRect.left = indicatorRect.left + 1;
                    }
                    if (!isEven(indicatorRect.top)) {
                        indicatorRect.top = indicatorRect.top + 1;
                    }
                    if (!isEven(indicatorRect.right)) {
                        indicatorRect.right = indicatorRect.right - 1;
                    }
                    if (!isEven(indicatorRect.bottom)) {
                        indicatorRect.bottom = indicatorRect.bottom - 1;
                    }
                    IDCardQualityResult result = detector.getQuality(data, width, height, side,indicatorRect);

                    // A frame with no result is skipped.
                    if (result == null) {
                        continue;
                    }

                    // A valid frame leads to one upload, after which the loop exits; any other
                    // result shows a hint and waits for the next frame.
                    if (result.isValid()) {
                        finished = true;
                        handleSuccess(result);
                        break;
                    } else {
                        showQualityHint(result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the first failure reason is used. A new reason posts a hint at once; the same
         * reason repeats at most every 7000 ms, so with hints at t=0 and t=5000 only the first
         * shows, and one at t=7000 shows again.
         */
        private void showQualityHint(IDCardQualityResult result) {
            if(result.fails !=null){
                IDCardQualityResult.IDCardFailedType failure = result.fails.get(0);
                long time = System.currentTimeMillis();
                if (failure != lastFailure) {
                    lastFailure = failure;
                    lastHint = com.megvii.idcard.util.Util.errorType2HumanStr(result.fails.get(0),side);
                    lastHintTime = time;
                    sendHintMessage(lastHint);
                } else if (time - lastHintTime >= 7000) {
                    lastHintTime = time;
                    sendHintMessage(lastHint);
                }

            }
        }

        private void handleSuccess(IDCardQualityResult result) {
            // Runs on the recognition thread; the camera is released first, so no more frames
            // arrive while the upload runs.
            releaseCamera();

            // The progress view is changed through the handler because this is not the main
            // thread.
            messageHandler.sendEmptyMessage(messageHandler.recognizingWhat);

            String image = null;
            try {
                // If the crop can't be encoded, the failure message toasts and finishes the
                // activity.
                image = ImageUtils.bitmapToBase64(result.croppedImageOfIDCard());
            } catch (Exception e) {
                AppLogger.logError("CustomIDCardScanActivity-----> handleSuccess","type_caught_exception",e);
                messageHandler.sendEmptyMessage(messageHandler.failWhat);
                return;
            }

            // The server type code is 1 for the front side and 2 for the back.
            String type = frontSide ? "1" :"2";

            IdCardOcrScene idCardOcrScene = new IdCardOcrScene();
            idCardOcrScene.queryIdCardOcr(new NetCallBack() {
                @Override
                public void onFailed(int code, String errString, NetSceneBase scene) {
                    // On failure the activity finishes without setResult, so the caller gets the
                    // default RESULT_CANCELED.
                    showProgress(false,"");
                    DialogUtils.showToast(errString, Toast.LENGTH_SHORT);
                    finish();
                }

                @Override
                public void onSuccess(JsonResolver jsonResolver, NetSceneBase scene) {
                    showProgress(false,"");

                    DialogUtils.showToast("图像采集成功", Toast.LENGTH_SHORT);

                    // The cast holds because IdCardOcrScene is built with IdCardOcrResponse as its
                    // resolver type.
                    IdCardOcrResponse idCardOcrResponse = (IdCardOcrResponse)jsonResolver;
                    IDCardInfo idCardInfo = idCardOcrResponse.info;
                    Intent intent = new Intent();
                    intent.putExtra("id_card_item",idCardInfo);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            },image,type);
        }

        /**
         * obtainMessage reuses a pooled Message with this handler as its target.
         */
        private void sendHintMessage(String hint) {
            Message msg = messageHandler.obtainMessage();
            msg.what = messageHandler.toastWhat;
            msg.obj = hint;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * 停止预览并对摄像头资源进行释放
     */
    private void releaseCamera() {
        // The preview callback is cleared before the preview stops, so no more frames reach the
        // queue. camera is set to null in finally even when release throws, so the next open
        // starts fresh and a second call does nothing.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            return;
        } finally {
            camera = null;
        }
    }

    @Override
    public void finish() {
        // Any dialog is dismissed before finishing, so no window outlives the activity.
        DialogUtils.dismissDialog(dialog);
        super.finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only the camera is released here; the surface, thread and detector stay, and onResume
        // reopens the camera.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // The thread is interrupted out of take() and joined before the detector is released, so a
        // getQuality call still running finishes first.
        super.onDestroy();
        try {
            if (messageHandler != null) {
                messageHandler.clearMessages();
            }

            if (recognizeThread != null) {
                recognizeThread.interrupt();
                recognizeThread.join();
                recognizeThread = null;
            }

            if (detector != null) {
                detector.release();
                detector = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
