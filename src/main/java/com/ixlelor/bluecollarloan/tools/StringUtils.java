/*
 * Checks phone numbers and email addresses, detects Chinese characters, formats money amounts,
 * copies text to the clipboard and reads a stream fully into memory. Each method stands alone.
 */
package com.ixlelor.bluecollarloan.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final char[] whitespaceChars = {
            '\t', '\n', '\r'
    };

    /**
     * This array is matched to htmlEntities by index: '<' maps to "&lt;", and a space maps to "+".
     */
    private static final char[] htmlSpecialChars = {
            '<', '>', '"', '\'', '&', ' '
    };

    private static final String[] htmlEntities = {
            "&lt;", "&gt;", "&quot;", "&apos;", "&amp;", "+"
    };

    public static boolean isPhoneNumber(String number) {
        // True only for exactly 11 ASCII digits: "12345678901" passes, while "1234567890" and
        // "+1234567890" fail.
        return !(TextUtils.isEmpty(number) || !number.matches("[0-9]{11}"));
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern p = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean containsChinese(String content) {
        boolean result = false;
        if (!TextUtils.isEmpty(content)) {

            String gbkStr = "";
            try {
                // The content's bytes in the platform default charset are decoded as GBK before
                // matching, so the result depends on that charset. An unsupported charset returns
                // false.
                gbkStr = new String(content.getBytes(), "GBK");
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }

            // The second range also covers full-width forms, so full-width punctuation or letters
            // count as a match.
            Pattern p = Pattern.compile("[\\u4e00-\\u9fa5\\ufe30-\\uffa0]", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(gbkStr);
            result = m.find();
        }

        return result;
    }

    public static String formatAmount(String in) {
        BigDecimal bigDecimal = new BigDecimal(in);
        DecimalFormat df = new DecimalFormat("#,##0.00");
        // RoundingMode.DOWN truncates, so "1234567.899" formats as "1,234,567.89". A null or
        // non-numeric input makes the BigDecimal constructor throw.
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(bigDecimal);
    }

    public static boolean copyToClipboard(CharSequence charSequence) {

        boolean copyResult = false;

        try {

            // Null or empty text returns false without touching the clipboard, and any failure is
            // also reported as false.
            if (null == charSequence || charSequence.length() == 0)
                return copyResult;

            String content = charSequence.toString();
            ClipboardManager cm = (ClipboardManager) BaseApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", content);
            cm.setPrimaryClip(clip);
            copyResult = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return copyResult;
    }

    public static byte[] readStream(InputStream inputStream) {

        ByteArrayOutputStream byteArrayOutputStream = null;

        try {

            byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            // Reads 1024-byte chunks until the end of the stream. The input stream itself is left
            // open for the caller.
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }

        } catch (Exception e) {
            // a failed read yields null
            if (null != byteArrayOutputStream) {
                StreamUtils.closeQuietly(byteArrayOutputStream);
                byteArrayOutputStream = null;
            }
        } finally {
            if (null != byteArrayOutputStream) {
                StreamUtils.closeQuietly(byteArrayOutputStream);
            }
        }

        return null != byteArrayOutputStream ? byteArrayOutputStream.toByteArray() : null;
    }

}
