// Stand-in for the Megvii liveness SDK's licence manager: not served here. It always refuses.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {
    private final Context context;

    public LivenessLicenseManager(Context context) {
        this.context = context;
    }

    /** No licence can be obtained here: always 0 (refused). */
    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
