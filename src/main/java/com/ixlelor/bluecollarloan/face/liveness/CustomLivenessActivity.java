/*
 * Runs a three-step liveness check on the front camera and returns the result to its caller.
 * onResume builds the detector, sets the first action and opens the camera once the preview
 * texture is ready. Each preview frame goes to the detector, whose success callback moves through
 * blink, mouth and yaw and, after the last, stops the camera and uploads the collected images. A
 * successful upload finishes with RESULT_OK and a timestamp extra, while a detection failure, an
 * upload failure or a failed init ends the activity with a toast or a dialog. onPause releases the
 * camera and the detector, and the next onResume rebuilds them from the first action.
 */
package com.ixlelor.bluecollarloan.face.liveness;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.TextureView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.base.ServerTime;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.megvii.demo.liveness.util.ConUtil;
import com.megvii.idcard.util.Util;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;

import java.util.Map;

/**
 * 活体检测：前置摄像头依次检测眨眼、张嘴、摇头，通过后上传检测数据，成功后带回 timestamp
 */
public class CustomLivenessActivity extends Activity implements Camera.PreviewCallback,
        TextureView.SurfaceTextureListener, Detector.DetectionListener {

    /**
     * Parallel to ACTION_HINTS: the hint at index i is shown while ACTIONS[i] is being detected,
     * so both arrays must keep the same length and order.
     */
    private static final Detector.DetectionType[] ACTIONS = {Detector.DetectionType.BLINK,
            Detector.DetectionType.MOUTH, Detector.DetectionType.POS_YAW};
    private static final String[] ACTION_HINTS = {"请眨眼", "请张嘴", "请缓慢左右摇头"};

    private TextureView previewView;
    private TextView promptText;
    private Detector detector;
    private Camera camera;
    private Camera.Size previewSize;
    private int cameraOrientation;
    /**
     * Index into ACTIONS of the action now being detected; it reaches ACTIONS.length after the
     * last success.
     */
    private int actionIndex;
    /**
     * Set once detection ends either way; it stops frames from reaching the detector and keeps
     * onSurfaceTextureAvailable from opening the camera.
     */
    private boolean finished;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_layout);
        previewView = (TextureView) findViewById(R.id.liveness_layout_textureview);
        promptText = (TextView) findViewById(R.id.liveness_layout_prompt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        detector = new Detector(this, new DetectionConfig.Builder().build());
        // If init fails, a dialog that cannot be cancelled is shown and its button closes the
        // activity; the return leaves the camera unopened.
        if (!detector.init(this, ConUtil.readModel(this), "")) {
            DialogUtils.dismissDialog(dialog);
            dialog = DialogUtils.showMessageWithListener(this, "检测器初始化失败", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
            return;
        }
        detector.setDetectionListener(this);
        actionIndex = 0;
        detector.changeDetectionType(ACTIONS[0]);
        promptText.setText(ACTION_HINTS[0]);
        // The listener handles a texture that becomes ready later; if it is already available that
        // callback will not come, so the camera is opened here directly.
        previewView.setSurfaceTextureListener(this);
        if (previewView.isAvailable()) {
            openCamera(previewView.getSurfaceTexture());
        }
    }

    private void openCamera(SurfaceTexture texture) {
        try {
            // Camera 0 is used when no front-facing camera is found.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            // Read again because after the loop info holds the last camera queried, which is not
            // cameraId's when no front camera matched.
            Camera.getCameraInfo(cameraId, info);
            cameraOrientation = info.orientation;
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            previewSize = Util.getNearestRatioSize(params, previewView.getWidth(), previewView.getHeight());
            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(params);
            // Example: a camera mounted at 270 degrees gets display orientation 90; the same value
            // is passed to doDetection as the frame rotation.
            camera.setDisplayOrientation(360 - cameraOrientation);
            camera.setPreviewTexture(texture);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            AppLogger.logError("CustomLivenessActivity----->open camera", "type_caught_exception", e);
            releaseCamera();
            DialogUtils.dismissDialog(dialog);
            // Any failure in the steps above releases the camera and shows the init-error dialog
            // instead.
            dialog = DialogUtils.createInitErrorDialog(this);
            dialog.show();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames may still arrive for a moment, so they are dropped once finished, after onPause
        // has nulled the detector, or before the preview size is known.
        if (!finished && detector != null && previewSize != null) {
            detector.doDetection(data, previewSize.width, previewSize.height, 360 - cameraOrientation);
        }
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame validFrame) {
        // The returned type becomes the detector's next action: after BLINK succeeds, actionIndex
        // becomes 1, the mouth hint is shown and MOUTH is returned.
        actionIndex++;
        if (actionIndex < ACTIONS.length) {
            promptText.setText(ACTION_HINTS[actionIndex]);
            return ACTIONS[actionIndex];
        }
        finished = true;
        // The camera is stopped before the upload, so no further frames reach the detector while
        // the request is pending.
        releaseCamera();
        promptText.setText("正在验证");
        upload(detector.getFaceIDDataStruct());
        return Detector.DetectionType.DONE;
    }

    @Override
    public void onDetectionFailed(Detector.DetectionFailedType type) {
        finished = true;
        // Only TIMEOUT gets its own message; every other failure type shows the generic one.
        DialogUtils.showToast(type == Detector.DetectionFailedType.TIMEOUT ? "检测超时，请重试" : "检测失败，请重试",
                Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onFrameDetected(long timeout, DetectionFrame frame) {
    }

    private void upload(FaceIDDataStruct data) {
        Map<String, byte[]> images = data.images;
        new FaceVerifyRequest().submit(new NetCallBack() {
            @Override
            public void onFailed(int code, String errString, NetSceneBase scene) {
                DialogUtils.showToast(errString, Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onSuccess(JsonResolver jsonResolver, NetSceneBase scene) {
                Intent intent = new Intent();
                // The reply must parse as FaceVerifyResponse; its requestTime is what the caller
                // receives as the timestamp extra.
                intent.putExtra("timestamp", ((FaceVerifyResponse) jsonResolver).requestTime);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, String.valueOf(ServerTime.getServerTime() / 1000), data.delta, encode(images.get("image_best")),
                encode(images.get("image_env")), encode(images.get("image_action1")),
                encode(images.get("image_action2")), encode(images.get("image_action3")));
    }

    private static String encode(byte[] image) {
        // A missing image is sent as an empty string rather than being left out.
        return image == null ? "" : Base64.encodeToString(image, Base64.DEFAULT);
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping so no frame arrives at a released
            // camera; nulling the field makes repeat calls do nothing and lets the camera be
            // opened again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Opens only when a detector exists, no camera is open yet and detection has not finished.
        if (detector != null && camera == null && !finished) {
            openCamera(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        if (detector != null) {
            // A released detector is never reused; onResume always builds a new one and starts
            // again at the first action.
            detector.release();
            detector = null;
        }
    }

    @Override
    public void finish() {
        // Every way out of the activity passes through finish, so the current dialog is dismissed
        // here before the window goes away.
        DialogUtils.dismissDialog(dialog);
        super.finish();
    }
}
