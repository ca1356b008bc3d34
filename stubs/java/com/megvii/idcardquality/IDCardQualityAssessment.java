// Stand-in for the Megvii ID-card quality SDK (IDCardQualityAssessment): not served here.
// The detector needs a licence; the licence stand-in always refuses, so init fails and nothing is detected.
package com.megvii.idcardquality;

import android.content.Context;
import android.graphics.Rect;

import com.megvii.idcardquality.bean.IDCardAttr;

public class IDCardQualityAssessment {
    private boolean ready;

    /** Starts the detector with the model; false without a licence or model. */
    public boolean init(Context context, byte[] model) {
        ready = model != null && new IDCardQualityLicenseManager(context).checkCachedLicense() > 0;
        return ready;
    }

    /** Judges one NV21 frame inside roi; null when the detector is not running. */
    public IDCardQualityResult getQuality(byte[] nv21, int width, int height, IDCardAttr.IDCardSide side, Rect roi) {
        // Always null here, unlike the SDK, which returns a result for each judged frame.
        return null;
    }

    public void release() {
        ready = false;
    }
}
