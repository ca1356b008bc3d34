// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection.Detector): not served here.
// The detector needs a licence; the licence stand-in always refuses, so init fails and no frame is judged.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;

public class Detector {
    public enum DetectionType {
        NONE, BLINK, MOUTH, POS_PITCH, POS_YAW, DONE
    }

    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT, FACENOTCONTINUOUS, TOOMANYFACELOST, FACELOSTNOTCONTINUOUS
    }

    public interface DetectionListener {
        /** A frame passed the current action; returns the next action (DONE when finished). */
        DetectionType onDetectionSuccess(DetectionFrame validFrame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private final DetectionConfig config;
    private DetectionListener listener;
    private DetectionType type = DetectionType.NONE;
    private boolean ready;

    public Detector(Context context, DetectionConfig config) {
        this.config = config;
    }

    /** Starts the detector with the model; false without a licence or model. */
    public boolean init(Context context, byte[] model, String faceppModelPath) {
        ready = model != null && new LivenessLicenseManager(context).checkCachedLicense() > 0;
        return ready;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
    }

    /** Judges one NV21 frame; false when the detector is not running. */
    public boolean doDetection(byte[] data, int width, int height, int rotation) {
        // Ignores the frame and never calls the listener, unlike the Megvii SDK, which judges
        // frames and reports through DetectionListener.
        return false;
    }

    /** The collected result: delta and the images ("image_best", "image_env", "image_action1".."3"). */
    public FaceIDDataStruct getFaceIDDataStruct() {
        // Always a fresh empty struct here (delta null, no images), not the data the SDK
        // collected.
        return new FaceIDDataStruct();
    }

    public void reset() {
        type = DetectionType.NONE;
    }

    public void release() {
        ready = false;
        listener = null;
    }
}
