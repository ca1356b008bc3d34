// Stand-in for the Megvii ID-card demo helper (com.megvii.idcard.util.Util): not served here.
package com.megvii.idcard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.megvii.idcardquality.IDCardQualityResult;
import com.megvii.idcardquality.bean.IDCardAttr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class Util {

    /** A uuid made once and kept in the app's preferences. */
    public static String getUUIDString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("megvii_uuid", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** The detector model from the asset "idcardmodel"; null when the app carries none. */
    public static byte[] readModel(Context context) {
        try (InputStream in = context.getAssets().open("idcardmodel")) {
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

    public static String errorType2HumanStr(IDCardQualityResult.IDCardFailedType type, IDCardAttr.IDCardSide side) {
        switch (type) {
            case QUALITY_FAILED_TYPE_NOIDCARD:
                return "未检测到身份证";
            case QUALITY_FAILED_TYPE_WRONGSIDE:
                return side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT ? "请翻到人像面" : "请翻到国徽面";
            case QUALITY_FAILED_TYPE_TILT:
                return "请将身份证摆正";
            case QUALITY_FAILED_TYPE_BLUR:
                return "图像模糊，请对焦";
            case QUALITY_FAILED_TYPE_SIZETOOSMALL:
                return "请靠近一些";
            case QUALITY_FAILED_TYPE_SIZETOOLARGE:
                return "请离远一些";
            case QUALITY_FAILED_TYPE_SPECULARHIGHLIGHT:
                return "请避免反光";
            case QUALITY_FAILED_TYPE_OUTSIDETHEROI:
                return "请将身份证放入框内";
            case QUALITY_FAILED_TYPE_BRIGHTNESSTOOHIGH:
                return "光线太亮";
            case QUALITY_FAILED_TYPE_BRIGHTNESSTOOLOW:
                return "光线太暗";
            default:
                return "";
        }
    }

    /** The supported preview size whose aspect ratio is nearest to width:height (larger side first). */
    public static Camera.Size getNearestRatioSize(Camera.Parameters params, int width, int height) {
        float ratio = Math.max(width, height) * 1f / Math.min(width, height);
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Camera.Size best = params.getPreviewSize();
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs(Math.max(size.width, size.height) * 1f / Math.min(size.width, size.height) - ratio);
            if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
