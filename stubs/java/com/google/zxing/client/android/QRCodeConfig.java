// Stand-in for the zxing Android scanner library's QRCodeConfig (com.google.zxing.client.android): not served here.
package com.google.zxing.client.android;

public class QRCodeConfig {
    private static boolean debug;

    /** With debug on, the scanner logs what it decodes. */
    public static void setDebug(boolean debug) {
        QRCodeConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
