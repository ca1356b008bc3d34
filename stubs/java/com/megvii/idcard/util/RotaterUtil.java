// Stand-in for the Megvii ID-card demo helper (com.megvii.idcard.util.RotaterUtil): not served here.
package com.megvii.idcard.util;

public class RotaterUtil {

    /** Rotates an NV21 frame clockwise by 90, 180 or 270 degrees; other angles return it unchanged. */
    public static byte[] rotate(byte[] data, int width, int height, int angle) {
        if (angle != 90 && angle != 180 && angle != 270) {
            return data;
        }
        byte[] out = new byte[data.length];
        int frame = width * height;
        int ow = angle == 180 ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] p = map(x, y, width, height, angle);
                out[p[1] * ow + p[0]] = data[y * width + x];
            }
        }
        // chroma: interleaved V/U pairs at half resolution
        int cw = width / 2, ch = height / 2, cow = angle == 180 ? cw : ch;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int[] p = map(x, y, cw, ch, angle);
                int src = frame + (y * cw + x) * 2, dst = frame + (p[1] * cow + p[0]) * 2;
                out[dst] = data[src];
                out[dst + 1] = data[src + 1];
            }
        }
        return out;
    }

    private static int[] map(int x, int y, int w, int h, int angle) {
        if (angle == 90) {
            return new int[]{h - 1 - y, x};
        } else if (angle == 180) {
            return new int[]{w - 1 - x, h - 1 - y};
        }
        return new int[]{y, w - 1 - x};
    }
}
