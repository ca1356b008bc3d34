// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection.DetectionFrame): not served here.
package com.megvii.livenessdetection;

/** One camera frame the detector judged. */
public class DetectionFrame {
    private final byte[] imageData;

    public DetectionFrame(byte[] imageData) {
        this.imageData = imageData;
    }

    public byte[] getImageData() {
        return imageData;
    }
}
