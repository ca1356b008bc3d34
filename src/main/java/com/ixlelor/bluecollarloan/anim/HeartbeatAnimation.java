/*
 * Pulses a view once, without leaving it changed: scaleX and scaleY run together through 1, 1.2,
 * 0.95 and back to 1 over 600 ms, so the view swells, dips slightly below its size and settles at
 * its original scale.
 */
package com.ixlelor.bluecollarloan.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 心跳动画：视图放大后回弹一次
 */
public class HeartbeatAnimation {

    public static void play(View view) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 0.95f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 0.95f, 1f));
        set.setDuration(600);
        set.start();
    }
}
