// Stand-in for the Megvii ID-card quality SDK (IDCardQualityResult): not served here.
package com.megvii.idcardquality;

import android.graphics.Bitmap;

import java.util.List;

public class IDCardQualityResult {
    public enum IDCardFailedType {
        QUALITY_FAILED_TYPE_NOIDCARD, QUALITY_FAILED_TYPE_WRONGSIDE, QUALITY_FAILED_TYPE_TILT,
        QUALITY_FAILED_TYPE_BLUR, QUALITY_FAILED_TYPE_SIZETOOSMALL, QUALITY_FAILED_TYPE_SIZETOOLARGE,
        QUALITY_FAILED_TYPE_SPECULARHIGHLIGHT, QUALITY_FAILED_TYPE_OUTSIDETHEROI,
        QUALITY_FAILED_TYPE_BRIGHTNESSTOOHIGH, QUALITY_FAILED_TYPE_BRIGHTNESSTOOLOW
    }

    /** Failed checks; null or empty when the frame is good. */
    public List<IDCardFailedType> fails;
    private final Bitmap cropped;

    public IDCardQualityResult(List<IDCardFailedType> fails, Bitmap cropped) {
        this.fails = fails;
        this.cropped = cropped;
    }

    public boolean isValid() {
        return (fails == null || fails.isEmpty()) && cropped != null;
    }

    public Bitmap croppedImageOfIDCard() {
        return cropped;
    }
}
