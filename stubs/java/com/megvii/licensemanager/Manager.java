// Stand-in for the Megvii licence manager SDK (com.megvii.licensemanager.Manager): not served here.
// There is no Megvii licence server to ask, so no licence is ever granted.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Manager {
    private final Context context;
    private final Map<String, ILicenseManager> managers = new LinkedHashMap<>();

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(ILicenseManager manager) {
        managers.put(manager.getClass().getName(), manager);
    }

    /**
     * Asks for the registered SDKs' licences for this uuid. No licence server can be had, so each
     * manager keeps what it has cached (nothing): the map gives every SDK's cached expiry.
     */
    public Map<String, Long> takeLicenseFromNetwork(String uuid) {
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, ILicenseManager> e : managers.entrySet()) {
            result.put(e.getKey(), e.getValue().checkCachedLicense());
        }
        return result;
    }
}
