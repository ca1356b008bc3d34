// Stand-in for the Megvii ID-card quality SDK's licence manager: not served here. It always refuses.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {
    private final Context context;

    public IDCardQualityLicenseManager(Context context) {
        this.context = context;
    }

    /** No licence can be obtained here: always 0 (refused). */
    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
