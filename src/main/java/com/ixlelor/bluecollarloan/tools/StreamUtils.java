/*
 * Closes a Closeable, ignoring null and swallowing any exception from close; close is the same
 * call under another name.
 */
package com.ixlelor.bluecollarloan.tools;

import java.io.Closeable;

public class StreamUtils {

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }
}
