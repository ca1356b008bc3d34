// Stand-in for the Tongdun device-fingerprint SDK's FMAgent (cn.tongdun.android.shell): no
// fingerprint service here; init makes a random token for this process and onEvent hands it out.
package cn.tongdun.android.shell;

import android.content.Context;

import java.util.UUID;

public class FMAgent {
    private static String blackBox = "";

    /**
     * env is ignored, and every call replaces the token; Tongdun's SDK gathers its black box from
     * the device.
     */
    public static void init(Context context, String env) {
        blackBox = UUID.randomUUID().toString().replace("-", "");
    }

    /** The device token ("black box"); empty before init. */
    public static String onEvent(Context context) {
        return blackBox;
    }
}
