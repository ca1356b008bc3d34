/*
 * An EditText for phone-style input that inserts a separator between digit groups as the user
 * types. setPattern turns the group sizes into the total lengths at which a separator belongs. The
 * inner watcher records the length before each edit, then inserts or deletes at those boundaries,
 * and trims input past the maximum. It passes every callback it receives on to an optional custom
 * TextWatcher.
 */
package com.ixlelor.bluecollarloan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixlelor.bluecollarloan.R;

/**
 * 输入文字分隔符(默认空格)
 */
public class PhoneDivideEditText extends EditText {

    private static final int[] DEFAULT_PATTERN = {3, 4, 4};
    private static final String SPACE = " ";

    private String separator; // 字符串分隔符
    /**
     * Group sizes, 3-4-4 by default. They are read only through the intervals computed from them.
     */
    private int[] pattern;
    /**
     * Length before the current edit, recorded in beforeTextChanged. Comparing it with currLength
     * tells typing apart from deleting.
     */
    private int preLength;
    private int currLength;
    /**
     * Maximum text length, counting separators. With the default pattern this is 13: 11 digits and
     * 2 separators. If the separator is empty, it follows the current length instead.
     */
    private int maxLength;
    /**
     * Optional watcher that receives the callbacks forwarded by MyTextWatcher. It is never
     * attached to the EditText itself.
     */
    private TextWatcher textChangeListener;
    /**
     * Cumulative lengths, separators included, at which each group ends.
     */
    private int[] intervals;
    /**
     * The watcher currently attached. It is detached and replaced while this class edits its own
     * text.
     */
    private TextWatcher textWatcher;

    public PhoneDivideEditText(Context context) {
        this(context, null);
    }

    public PhoneDivideEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PhoneDivideEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without a pde_separator attribute the separator defaults to a single space.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PhoneDivideEditText, defStyleAttr, 0);
        separator = array.getString(R.styleable.PhoneDivideEditText_pde_separator);
        if (separator == null) {
            separator = SPACE;
        }
        array.recycle();
        init();
    }

    private void init() {
        // Always forces the phone keyboard type, overriding any inputType set in XML.
        if (getInputType() != InputType.TYPE_CLASS_PHONE) {
            setInputType(InputType.TYPE_CLASS_PHONE);
        }
        setPattern(DEFAULT_PATTERN);
        textWatcher = new MyTextWatcher();
        this.addTextChangedListener(textWatcher);
    }

    public void setSeparator(@NonNull String separator) {
        if (separator == null) {
            throw new IllegalArgumentException("separator can't be null !");
        }
        this.separator = separator;
    }

    /**
     * Separators are counted once for every group except the last. Trace for {3, 4, 4}: sums 3, 7,
     * 11 plus 0, 1, 2 separators give intervals 3, 8, 13 and maxLength 13.
     */
    public void setPattern(@NonNull int[] pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("pattern can't be null !");
        }
        this.pattern = pattern;
        intervals = new int[pattern.length];
        int sum = 0;
        int spaceCount = 0;
        for (int i = 0; i < pattern.length; i++) {
            sum = sum + pattern[i];
            intervals[i] = sum + spaceCount;
            if (i < pattern.length - 1) {
                spaceCount++;
            }
        }
        maxLength = intervals[intervals.length - 1];
    }

    public void setTextToSeparate(CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }

        // The text is cleared and then appended one character at a time, so the watcher fires for
        // each one. Separators are inserted just as if the user had typed the characters.
        setText("");
        for (int i = 0; i < text.length(); i++) {
            append(text.subSequence(i, i + 1));
        }
    }

    public String getNonSeparatorText() {
        // The separator is removed as plain text, so "." or "-" match only themselves.
        if (!TextUtils.isEmpty(separator))
            return getText().toString().replace(separator, "");
        else {
            return getText().toString();
        }
    }

    /**
     * True for any non-empty separator. An empty one turns off both the grouping length limit and
     * the removal in getNonSeparatorText.
     */
    public boolean isUseSeparator() {
        return !TextUtils.isEmpty(separator);
    }

    /**
     * Keeps the formatting in step with the length of the text after each change. It applies only
     * the first matching boundary per change.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the length before the change for onTextChanged to compare.
            preLength = s.length();
            if (textChangeListener != null) {
                textChangeListener.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currLength = s.length();
            // With no separator there is no fixed limit, so the check below never trims.
            if (TextUtils.isEmpty(separator)) {
                maxLength = currLength;
            }
            // Too long: the last character is removed and the custom listener is not told about
            // this change.
            if (currLength > maxLength) {
                getText().delete(currLength - 1, currLength);
                return;
            }

            for (int i = 0; i < pattern.length; i++) {
                if (currLength == intervals[i]) {
                    // Growing to a boundary adds a separator at the end. Example: after typing
                    // "138" the text becomes "138 " with length 4. No separator follows the final
                    // group, because that boundary equals maxLength.
                    if (currLength > preLength) {
                        if (currLength < maxLength) {
                            // The watcher is detached before editing so the insert does not
                            // re-enter this method. As a result, the custom listener never sees
                            // the separator edit.
                            removeTextChangedListener(textWatcher);
                            textWatcher = null;
                            getText().insert(currLength, separator);
                        }
                    } else {
                        // Shrinking onto a boundary also deletes the character before it. For
                        // example, backspacing "138 " to "138" leaves "13", so one backspace
                        // removes the separator and the digit before it.
                        if (preLength <= maxLength) {
                            removeTextChangedListener(textWatcher);
                            textWatcher = null;
                            getText().delete(currLength - 1, currLength);
                        }
                    }

                    // Attaches a fresh watcher after the self-edit, so later user edits are
                    // formatted again.
                    if (textWatcher == null) {
                        textWatcher = new MyTextWatcher();
                        PhoneDivideEditText.this.addTextChangedListener(textWatcher);
                    }
                    break;
                }
            }

            // Forwards the user's change with its original arguments, whether or not a separator
            // was added or removed.
            if (textChangeListener != null) {
                textChangeListener.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (textChangeListener != null) {
                textChangeListener.afterTextChanged(s);
            }
        }
    }

    /**
     * The listener receives only changes that reach MyTextWatcher, not the separator edits made
     * while it is detached.
     */
    public void setCustomTextChangeListener(TextWatcher listener) {
        textChangeListener = listener;
    }
}
