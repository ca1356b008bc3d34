/*
 * Stand-in for Tencent Bugly (crash report and upgrade service). The served AAR 1.3.4 cannot load on the
 * JVM: its class files (version 51) carry no stack map frames, so the verifier refuses them under Robolectric.
 * There is no Bugly server here: nothing is reported and no upgrade is ever offered.
 */
package com.tencent.bugly.beta;

import java.io.File;

public class Beta {
    /**
     * Only stored here; Bugly reads these settings when it initializes its upgrade module.
     */
    public static boolean autoInit, autoCheckUpgrade, showInterruptedStrategy;
    public static long initDelay;
    public static int largeIconId, smallIconId, defaultBannerId, upgradeDialogLayoutId, tipsDialogLayoutId;
    public static File storageDir;
    public static String strUpgradeDialogUpgradeBtn, strUpgradeDialogCancelBtn;

    /** No upgrade server: no upgrade is found. */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }

    /** The upgrade found by the last check: never any. */
    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }
}
