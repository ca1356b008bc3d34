/*
 * Transforms each ViewPager page while scrolling. Pages within one page width of the centre shrink
 * toward 0.9 scale and fade toward 0.75 alpha, and pages farther out become fully transparent.
 */
package com.ixlelor.bluecollarloan.anim;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.75f;

    @Override
    @SuppressLint("NewApi")
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1) {
            // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) {
            // 将View缩放到[MIN_SCALE,1]
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // 垂直居中
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            // scaleFactor reaches its floor of 0.9 once |position| is at least 0.1. At position
            // 0.05 it is 0.95, giving alpha 0.75 + 0.5 × 0.25 = 0.875.
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pages left of centre shift right and pages right of centre shift left, by the
            // horizontal margin less half the vertical one, pulling the shrunk pages toward the
            // middle.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            // 缩放动画
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // 淡入淡出动画
            view.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else {
            // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}
