/*
 * Reinterprets a string's chars as ISO-8859-1 bytes and decodes those bytes with the named
 * charset, after cutting the string to at most len chars; a null text gives null.
 */
package com.ixlelor.bluecollarloan.tools;

import java.nio.charset.Charset;

public class EncodingUtils {

    /**
     * Re-reads the first len chars of a header value (received as ISO-8859-1) in the given charset.
     */
    public static String convert(String text, String charset, int len) {
        if (text == null) {
            return null;
        }
        try {
            byte[] bytes = text.substring(0, Math.min(len, text.length())).getBytes("ISO-8859-1");
            return new String(bytes, Charset.forName(charset));
        } catch (Exception e) {
            // An unknown charset name or a negative len lands here, and the uncut original text is
            // returned.
            return text;
        }
    }
}
