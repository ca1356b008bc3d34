/*
 * Starts view (tween) animations on a View: fade in, fade out, scale about the centre, and a
 * repeating 360° turn. Each method builds an Animation and attaches a listener that sets
 * visibility when the run starts or ends. It then calls startAnimation, which replaces any
 * animation already on the view. Tween animations change only how the view is drawn, not its alpha
 * or scale properties, so the visibility set at the end is what keeps a faded or shrunk view
 * hidden. A null view is ignored by every method.
 */
package com.ixlelor.bluecollarloan.anim;

import android.support.annotation.IntDef;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 简单的补间动画工具：可进行渐现渐隐，缩放，旋转360度
 *
 *
 *  附上AlphaAnimation解释说明：
 *  ps：这里是描述图片的透明，1.0 是不透明 0.0是完全透明
 *  fromAlpha:开始的透明度位置（0.0~1.0）。
 *  toAlpha:要变成的透明度（0.0~1.0）
 *  duration:规定完成动画所花费的毫秒数。
 *
 */
public class AnimationTool {

    /**
     * Restricts visibility arguments to the three View constants; with source retention it only
     * lets lint check callers.
     */
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {}

    /**
     * view渐变显现
     * @param view
     * @param duration 终止时间
     */
    public static void alphaShow(View view, int duration, Interpolator interpolator) {
        if (view != null) {
            final View v = view;
            // Starts from the view's current alpha property, so a view at 0.5 is drawn from 0.5 up
            // to 1.0 over duration milliseconds, and the property itself is left unchanged.
            AlphaAnimation a = new AlphaAnimation(v.getAlpha(), 1.0f);
            a.setDuration(duration);
            if (interpolator != null) {
                a.setInterpolator(interpolator);
            }

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Setting VISIBLE when the animation starts is what lets a GONE or INVISIBLE
                    // view be faded in.
                    v.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(a);
        }

    }


    /**
     * view渐变消失，透明度转变动画
     * @param view
     * @param duration 持续时间
     * @param visibility {@link Visibility} 当动画执行完毕后需要执行的任务
     *                   e.g.
     *                   {@link Visibility} #{@link View#GONE} 表示动画执行完毕后，需要隐藏控件
     *                   {@link Visibility} #{@link View#INVISIBLE} 表示动画执行完毕后，将控件设置为不可见
     */
    public static void alphaDismiss(View view, int duration, @Visibility final int visibility) {
        if (view != null) {
            final View v = view;
            AlphaAnimation a = new AlphaAnimation(v.getAlpha(), 0.0f);
            a.setDuration(duration);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Applied only after the fade finishes. Without fillAfter the view is drawn at
                    // its own alpha again once the animation ends, so this visibility is what
                    // leaves it hidden.
                    v.setVisibility(visibility);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(a);
        }
    }



    /**
     * view 以中心点缩放
     * @param view
     * @param fromVal 初始缩放
     * @param toVal 结束缩放
     * @param duration 持续时间
     */
    public static void scaleInCenter(View view, float fromVal, float toVal, int duration, @Visibility final int visibility) {
        if (view != null) {
            final View v = view;
            // Uses the same factor on both axes, with pivots at half the view's own width and
            // height, so it grows or shrinks about its centre; for example, 0.0 to 1.0 pops the
            // view out from the middle.
            ScaleAnimation a = new ScaleAnimation(fromVal, toVal,
                    fromVal, toVal,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            a.setDuration(duration);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is shown for the run and set to the requested visibility at the
                    // end, so passing View.VISIBLE keeps it on screen after scaling.
                    v.setVisibility(visibility);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(a);
        }
    }





    /**
     * 旋转View 360°，绕view的中心点旋转
     * @param v
     * @param duration（持续时间）
     * @param repeatCount 重复次数
     */
    public static void rotate(final View v, int duration, int repeatCount) {
        if (v != null) {
            // Drops any animation still running on the view before the new rotation begins.
            v.clearAnimation();
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // RESTART makes each repeat begin again at 0°. repeatCount counts extra turns, so 2
            // gives three full turns in all.
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setDuration(duration);
            rotate.setRepeatCount(repeatCount);
            v.startAnimation(rotate);
        }
    }

}
