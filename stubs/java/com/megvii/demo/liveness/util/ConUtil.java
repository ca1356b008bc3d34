// Stand-in for the Megvii liveness demo helper (ConUtil): not served here.
package com.megvii.demo.liveness.util;

import android.content.Context;

import com.megvii.idcard.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ConUtil {

    /** The same kept uuid the ID-card helper gives. */
    public static String getUUIDString(Context context) {
        return Util.getUUIDString(context);
    }

    /** The liveness model from the asset "livenessmodel"; null when the app carries none. */
    public static byte[] readModel(Context context) {
        try (InputStream in = context.getAssets().open("livenessmodel")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
