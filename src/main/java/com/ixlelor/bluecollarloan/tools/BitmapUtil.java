/*
 * Compresses a live Bitmap to JPEG bytes, returning null for a null or recycled bitmap.
 */
package com.ixlelor.bluecollarloan.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static byte[] compressToJpeg(Bitmap bitmap,int quality){
        byte[] data = null;
        if (null != bitmap && !bitmap.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // quality runs from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written bytes.
            StreamUtils.closeQuietly(baos);
            data = baos.toByteArray();
        }
        return data;
    }
}
