/*
 * Blends two packed ARGB ints channel by channel for colour animations; it holds no state, so one
 * shared instance from getInstance serves all callers.
 */
package com.ixlelor.bluecollarloan.anim;

import android.animation.TypeEvaluator;

/**
 * 按比例在两个ARGB颜色之间插值
 */
public class ArgbEvaluator implements TypeEvaluator {

    private static final ArgbEvaluator sInstance = new ArgbEvaluator();
    public static ArgbEvaluator getInstance(){return sInstance;}
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integers. Each 8-bit channel moves linearly and is truncated, so
        // alpha going from 0x00 to 0xFF at fraction 0.5 gives 127.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;
        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;
        return ((startA + (int)(fraction * (endA - startA))) << 24) |
                ((startR + (int)(fraction * (endR - startR))) << 16) |
                ((startG + (int)(fraction * (endG - startG))) << 8) |
                (startB + (int)(fraction * (endB - startB))) ;
    }
}
