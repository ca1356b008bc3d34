/*
 * Runs property animations that change a view's real alpha, translation and scale, plus two
 * looping effects for button TextViews. The show, dismiss, translate and scale methods attach
 * listeners that set visibility at the start or end of a run, and NOCHANGE skips that listener.
 * showButtonProgress and argbGradual share a busy flag kept in the view's tag. isAnimating reads
 * the flag, and MAnimatorListener sets it at start and clears it on end or cancel while putting
 * back the saved text. MView wraps a view so ObjectAnimator can drive its text by property name.
 */
package com.ixlelor.bluecollarloan.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.tools.ScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 简单的属性动画工具：【只支持API11】,可进行渐现渐隐，缩放，位移动画
 * <p>
 * 透明度说明：1.0 是不透明 0.0是完全透明
 * duration:规定完成动画所花费的毫秒数。
 */
public class AnimatorTool {
    /**
     * Marker meaning "leave visibility as it is"; at -1 it cannot clash with View.VISIBLE,
     * INVISIBLE or GONE.
     */
    public static final int NOCHANGE = -1;

    /**
     * Adds NOCHANGE to the View visibility constants so lint can check the visibility arguments in
     * this class.
     */
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE, NOCHANGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {}

    /**
     * view渐变显现
     * @param view
     * @param duration 终止时间
     */
    public static void alphaShow(View view, int duration, @Nullable TimeInterpolator interpolator) {
        if (view != null) {
            final View v = view;
            // Always animates from 0 to 1 whatever the current alpha, so a half-visible view first
            // jumps to fully transparent.
            ObjectAnimator a = ObjectAnimator.ofFloat(v, View.ALPHA, 0.0f, 1.0f);
            a.setDuration(duration);
            if (interpolator != null) {  //动画插值器
                a.setInterpolator(interpolator);
            }
            a.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                    // Setting VISIBLE at start lets a GONE or INVISIBLE view be faded in.
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    a.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    a.removeAllListeners();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            a.start();
        }

    }


    /**
     * view渐变消失，透明度转变动画
     * @param view
     * @param duration 持续时间
     * @param visibility {@link Visibility} 当动画执行完毕后需要执行的任务
     * e.g.
     * {@link Visibility} #{@link View#GONE} 表示动画执行完毕后，需要隐藏控件
     * {@link Visibility} #{@link View#INVISIBLE} 表示动画执行完毕后，将控件设置为不可见
     */
    public static void alphaDismiss(View view, int duration, @Visibility final int visibility, @Nullable TimeInterpolator interpolator) {
        // Fades only a currently VISIBLE view; an INVISIBLE or GONE view is left untouched and no
        // animator is started.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            final View v = view;
            // Fades from the current alpha, so a view at 0.6 goes from 0.6 to 0 over duration
            // milliseconds, and the alpha property stays at 0 afterwards.
            ObjectAnimator a = ObjectAnimator.ofFloat(v, View.ALPHA, v.getAlpha(), 0.0f);
            a.setDuration(duration);
            if (interpolator != null) {  //动画插值器
                a.setInterpolator(interpolator);
            }
            // With NOCHANGE no listener is added, so the view stays VISIBLE but fully transparent,
            // still taking its layout space and receiving touches.
            if (visibility != NOCHANGE) {
                a.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Animator reports onAnimationEnd after onAnimationCancel as well, so the
                        // visibility is also applied when the fade is cancelled.
                        v.setVisibility(visibility);
                        a.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        a.removeAllListeners();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
            a.start();
        }
    }



    /**
     * view X轴方向位移动画
     * @param view
     * @param duration 持续时间
     * @param fromValue 起始X轴坐标
     * @param toValue 终点X轴坐标
     * @param visibility {@link Visibility} 当动画执行完毕后需要执行的任务
     * e.g.
     * {@link Visibility} #{@link View#GONE} 表示动画执行完毕后，需要隐藏控件
     * {@link Visibility} #{@link View#INVISIBLE} 表示动画执行完毕后，将控件设置为不可见
     */
    public static void translationX(View view, int fromValue, int toValue, int duration, @Visibility final int visibility, @Nullable TimeInterpolator interpolator) {
        if (view != null) {
            final View v = view;
            // TRANSLATION_X is an offset in pixels from the view's layout position. fromValue 0
            // and toValue -200 slide the view 200 px left of where layout placed it, and the
            // offset stays after the run.
            ObjectAnimator a = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, fromValue, toValue);
            a.setDuration(duration);
            if (interpolator != null) {  //动画插值器
                a.setInterpolator(interpolator);
            }
            if (visibility != NOCHANGE) {
                a.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // This runs after a cancel too, because Animator reports end after cancel.
                        // With NOCHANGE there is no listener, and the view keeps its current
                        // visibility.
                        v.setVisibility(visibility);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
            a.start();
        }
    }


    /**
     * view Y轴方向位移动画
     * @param view
     * @param duration 持续时间
     * @param fromValue 起始Y轴坐标
     * @param toValue 终点Y轴坐标
     * @param visibility {@link Visibility} 当动画执行完毕后需要执行的任务
     *                   e.g.
     *                   {@link Visibility} #{@link View#GONE} 表示动画执行完毕后，需要隐藏控件
     *                   {@link Visibility} #{@link View#INVISIBLE} 表示动画执行完毕后，将控件设置为不可见
     */
    public static void translationY(View view, int fromValue, int toValue, int duration, @Visibility final int visibility, @Nullable TimeInterpolator interpolator) {
        if (view != null) {
            final View v = view;
            // Works like translationX but on the vertical offset, where positive values move the
            // view down.
            ObjectAnimator a = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, fromValue, toValue);
            a.setDuration(duration);
            if (interpolator != null) {  //动画插值器
                a.setInterpolator(interpolator);
            }
            if (visibility != NOCHANGE) {
                a.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        v.setVisibility(visibility);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
            a.start();
        }
    }


    /**
     * view 扩大虚化、渐变消失
     * @param view
     * @param toVal 结束缩放
     * @param fromVal 初始缩放
     * @param duration 持续时间
     */
    public static void scaleInCenter(final View view, float fromVal, float toVal, int duration, @Visibility final int visibility) {
            // String property names make ObjectAnimator call setScaleX, setScaleY and setAlpha on
            // the view. Scaling happens about the view's pivot, which is its centre unless a pivot
            // has been set.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", fromVal, toVal);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", fromVal, toVal);
            // Alpha always goes from 1 to 0 here, regardless of fromVal and toVal. For example,
            // 1.0 to 1.5 grows the view by half while fading it out.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            // 动画集合
            AnimatorSet set = new AnimatorSet();
            // 设置动画集合
            set.playTogether(scaleX, scaleY, alpha);
            // The set's duration is applied to every child, so all three animations run over the
            // same time.
            set.setDuration(duration);
            if (visibility != NOCHANGE) {
                set.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setVisibility(visibility);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
            set.start();
    }


    /**
     * view 划出屏幕左侧
     * @param view
     * @param duration 持续时间
     */
    public static void leftOutOfScreen(final View view, int duration, @AnimationTool.Visibility final int visibility) {
        if (view != null) {
            final View v = view;
            // Given a single value, ObjectAnimator starts from the current translationX. It ends
            // at minus the screen width less another 10 px: on a 1080 px wide screen that is
            // -1090, which moves a view lying within the screen past the left edge.
            ObjectAnimator a = ObjectAnimator.ofFloat(v, "translationX", -(ScreenUtils.getScreenWidth()+10));
            a.setDuration(duration);
            a.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Visibility is applied on every end with no NOCHANGE check; the parameter
                    // uses AnimationTool.Visibility, which does not include NOCHANGE.
                    v.setVisibility(visibility);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            a.start();
        }
    }





    /**
     * 处理按键时，加载动效“...” 展示
     * @param buttonView
     * @param text
     * @return
     */
    public static ObjectAnimator showButtonProgress(TextView buttonView, final String text) {
        // Stays null when the view is null or already running one of the button effects, so
        // callers must handle a null return.
        ObjectAnimator animator = null;
        if (!isAnimating(buttonView)) {
            final TextView view = buttonView;
            MView mView = new MView(view);
            final String originalText = view.getText().toString();
            // The text restored at the end is the button's text at call time, or text when the
            // button was empty.
            String tempText = TextUtils.isEmpty(originalText)?text:originalText;
            // Animates MView's String text property; the evaluator ignores the start and end
            // values and builds each frame from the fraction alone.
            animator = ObjectAnimator.ofObject(mView, "text", new TypeEvaluator<String>() {
                @Override
                public String evaluate(float fraction, String startValue, String endValue) {
                    // Splits each cycle into quarters. Fraction 0.1 gives interval 0.4 and one
                    // dot, 0.3 gives two, 0.6 and 0.75 give three, and above 0.75 only spaces
                    // remain. Every frame adds four characters, so the label keeps its length.
                    float interval = fraction/0.25f;
                    if(interval<1) {
                        return text+".   ";
                    } else if(interval<2) {
                        return text+"..  ";
                    } else if(interval <=3) {
                        return text+"... ";
                    }
                    return text+"    ";
                }
            }, text, text);
            // Each cycle lasts 2000 ms and 100 repeats follow the first run, so the effect lasts
            // up to about 202 s unless cancelled.
            animator.setRepeatCount(100);
            animator.setDuration(2000);
            animator.addListener(new MAnimatorListener(view, tempText));
            animator.start();
        }
        return animator;
    }

    /**
     * 按键渐变文字颜色不一致时显示的动效
     * @param buttonView
     * @return
     */
    public final ObjectAnimator argbGradual(TextView buttonView) {
        // An instance method, unlike the other public methods, so it needs an AnimatorTool object.
        // It returns null when the view is null or busy.
        ObjectAnimator animator = null;
        if (!isAnimating(buttonView)) {
            final TextView view = buttonView;
            // ObjectAnimator capitalises the first letter to find the setter, so this drives
            // setTextColor, and the blank-text case drives setHintTextColor.
            String fieldName = "TextColor";
            int startColor = view.getCurrentTextColor();
            int endColor = view.getCurrentHintTextColor();
            // For a button with no text or only whitespace, the hint colour moves from its current
            // value to a fixed colour; otherwise the text colour moves toward the current hint
            // colour.
            if(TextUtils.isEmpty(view.getText().toString().trim())) {
                fieldName = "hintTextColor";
                startColor = view.getCurrentHintTextColor();
                endColor = 0xFF5EDD9E;
            }
            animator = ObjectAnimator.ofObject(view, fieldName, new TypeEvaluator<Integer>() {
                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    // Progress within the current half-cycle: fraction 0.75 gives 0.25 / 0.5 =
                    // 0.5.
                    float mIncreaseDegreePercent = (fraction%0.5f)/0.5f;
                    // 每半个周期交换一次起止颜色，形成往返渐变
                    int fromColor;
                    int toColor;
                    // Even half-cycles go from start to end and odd ones from end back to start.
                    // At fraction 0.75 the colour is halfway back to startValue. At 1.0 the half
                    // index is 2 and progress is 0, so the run ends on startValue.
                    if((int)(fraction/0.5f)%2==0) {
                        fromColor = startValue;
                        toColor = endValue;
                    } else {
                        fromColor = endValue;
                        toColor = startValue;
                    }
                    // Each 8-bit channel is interpolated separately and truncated toward zero; red
                    // going from 0x00 to 0xFF at progress 0.5 gives 127.
                    int startA = (fromColor >> 24) & 0xff;
                    int startR = (fromColor >> 16) & 0xff;
                    int startG = (fromColor >> 8) & 0xff;
                    int startB = fromColor & 0xff;
                    return ((startA + (int)((((toColor >> 24) & 0xff) - startA) * mIncreaseDegreePercent)) << 24)
                            | ((startR + (int)((((toColor >> 16) & 0xff) - startR) * mIncreaseDegreePercent)) << 16)
                            | ((startG + (int)((((toColor >> 8) & 0xff) - startG) * mIncreaseDegreePercent)) << 8)
                            | (startB + (int)(((toColor & 0xff) - startB) * mIncreaseDegreePercent));
                }
            }, startColor, endColor);
            // One 1000 ms run with no repeats: 500 ms toward endColor and 500 ms back.
            animator.setDuration(1000);
            animator.addListener(new MAnimatorListener(view, buttonView.getText().toString()));
            animator.start();
        }
        return animator;
    }


    /**
     * A null view counts as busy, so no effect is started on it. Otherwise the tag is read as the
     * Boolean that MAnimatorListener writes, and a missing tag means idle, so views passed here
     * must not carry other objects in their tag.
     */
    private static boolean isAnimating(View view) {
        return view == null ? true:(view.getTag()==null?false:(boolean)view.getTag());
    }



    /**
     * View的映射类
     */
    private static class MView {
        /**
         * MView exposes the wrapped view's text, height, width and alpha as bean-style getters and
         * setters that ObjectAnimator can reach by property name; showButtonProgress uses it to
         * animate String text.
         */
        private View mView;

        public MView(View view) {
            mView = view;
            // Size is cached only when the view already has layout params; otherwise height and
            // width start at 0.
            if (mView.getLayoutParams() != null) {
                height = mView.getLayoutParams().height;
                width = mView.getLayoutParams().width;
            }
        }

        private int height;
        private int width;

        public int getHeight() {
            // Re-reads the layout height on each call, while getWidth returns the cached width.
            height = mView.getLayoutParams().height;
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
            // Writes straight into the layout params and requests a layout, so the new size takes
            // effect on the next layout pass.
            mView.getLayoutParams().height = height;
            mView.requestLayout();
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
            mView.getLayoutParams().width = width;
            mView.requestLayout();
        }

        public void setAlpha(float alpha) {
            // View alpha exists from Honeycomb on; below that the setter does nothing and getAlpha
            // reports fully opaque 1.0.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                mView.setAlpha(alpha);
            }
        }

        public float getAlpha() {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                return mView.getAlpha();
            } else {
                return 1.0f;
            }
        }

        public String getText() {
            if(mView instanceof TextView) {
                return ((TextView)mView).getText().toString();
            } else {
                return "";
            }
        }

        public void setText(String text) {
            if(mView instanceof TextView) {
                ((TextView)mView).setText(text);
            }
        }
    }

    private static class MAnimatorListener implements Animator.AnimatorListener {
        private View v;
        private String text;
        private MAnimatorListener(View view, String text) {
            this.v = view;
            this.text = text;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Marks the view busy, so isAnimating blocks a second button effect while this one
            // runs.
            v.setTag(true);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animationReSet();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            animationReSet();
        }

        /**
         * Called from both end and cancel; because Animator reports end after cancel, it can run
         * twice for one animation.
         */
        private void animationReSet() {
            v.setTag(false);
            //恢复为动画执行之前TextView上的文字
            if(!TextUtils.isEmpty(text)) {
                if(v instanceof TextView) {
                    ((TextView)v).setText(text);
                }
                // Clearing text makes the restore happen only once, so the end call that follows a
                // cancel does not set the text again. An empty saved text is never written back.
                text = null;
            }
        }
    }
}
