/*
 * Static view helpers: focusing an EditText with the cursor at its end, building input filters for
 * length and Chinese text, and giving an ImageView a pressed/selected background from two image
 * URLs loaded one after the other.
 */
package com.ixlelor.bluecollarloan.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

public class ViewUtils {

    /**
     * 制造一个 EditText 焦点，并把光标移到末尾
     */
    public static void focusAndSelectEnd(EditText editText) {
        if (editText == null) {
            return;
        }

        editText.requestFocus();
        // The selection is only moved when the request actually gave the view focus.
        if (editText.hasFocus()) {
            if (editText.getText() != null) {
                Selection.setSelection(editText.getText(), editText.getText().length());
            }
        }
    }

    /**
     * EditText 最大输入长度过滤器
     *
     * @param len 最大输入长度
     */
    public static InputFilter maxLengthFilter(int len) {
        // LengthFilter cuts inserted text so the content never exceeds len characters.
        InputFilter filter = new InputFilter.LengthFilter(len);

        return filter;
    }

    /**
     * 过滤特殊字符：输入中含有中文时丢弃该输入
     */
    public static InputFilter noSpecialCharFilter() {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                //特殊字符为中文
                if(StringUtils.containsChinese(source.toString())){
                    return "";
                }
                return source;
            }
        };

        return filter;
    }

    /**
     * 设置 ImageView 的背景状态。
     * 正常情况显示 urlSrc 里面的图片，选中或者按下时显示 urlPress 里面的图片
     *
     * @param imageView 需要设置背景状态的 ImageView
     * @param urlSrc 正常情况下显示的图片 URL
     * @param urlPress 按下时显示的图片 URL
     */
    public static void setStateBackground(final ImageView imageView, final String urlSrc, final String urlPress) {
        if(imageView == null || TextUtils.isEmpty(urlSrc) || TextUtils.isEmpty(urlPress)) {
            return;
        }

        final StateListDrawable imgStateBg = new StateListDrawable();
        // 第一步，加载“按下”按钮状态的背景
        ImageUtils.loadBitmap(urlPress, new ImageUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                imgStateBg.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(bitmap));
                imgStateBg.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(bitmap));
                // 第二步，加载“正常”按钮状态的背景
                ImageUtils.loadBitmap(urlSrc, new ImageUtils.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // 第三步，设置ImageView的背景状态
                        imgStateBg.addState(new int[] {}, new BitmapDrawable(bitmap));
                        imageView.setBackgroundDrawable(imgStateBg);
                    }
                });
            }
        });
    }
}
