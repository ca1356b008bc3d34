/*
 * Stand-in for Tencent Bugly (crash report and upgrade service). The served AAR 1.3.4 cannot load on the
 * JVM: its class files (version 51) carry no stack map frames, so the verifier refuses them under Robolectric.
 * There is no Bugly server here: nothing is reported and no upgrade is ever offered.
 */
package com.tencent.bugly.beta;

public class UpgradeInfo {
    /**
     * Bugly's UpgradeInfo has many more fields.
     */
    public String versionName;
}
