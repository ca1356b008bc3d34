/*
 * Writes a string to a file as a zlib stream at best compression, and reads such a file back into
 * a string, so the two methods form a round trip over one format. Both methods catch every
 * exception, print it, and close their streams quietly in finally, so callers never see an
 * exception. A failed write can leave an empty or partial file, and a failed read returns null.
 */
package com.ixlelor.bluecollarloan.network;

import com.ixlelor.bluecollarloan.tools.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DeflateFiles {
    public static void writeDeflated(File file, String fileData) {
        OutputStream fileout = null;
        DeflaterOutputStream dout = null;
        try {
            fileout = new FileOutputStream(file);
            // 0x400 is the 1024-byte output buffer. getBytes here and new String in the reader
            // both use the platform default charset.
            dout = new DeflaterOutputStream(fileout, new Deflater(Deflater.BEST_COMPRESSION), 0x400);
            dout.write(fileData.getBytes());
            // finish writes the remaining compressed data and the stream trailer; flush alone does
            // not complete the zlib stream.
            dout.finish();
            dout.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(dout);
            StreamUtils.closeQuietly(fileout);
        }
    }

    public static String readDeflatedString(File file) {
        String retString = null;
        FileInputStream fileinput = null;
        InflaterInputStream dInput = null;
        ByteArrayOutputStream bout = null;
        try {
            fileinput = new FileInputStream(file);
            dInput = new InflaterInputStream(fileinput, new Inflater());
            bout = new ByteArrayOutputStream();

            byte[] buff = new byte[1024];
            int len;
            while ((len = dInput.read(buff)) != -1) {
                bout.write(buff, 0, len);
            }
            bout.flush();
            retString = new String(bout.toByteArray());
            // Keeps the text up to and including the last '}', e.g. "{\"a\":1}xx" becomes
            // "{\"a\":1}"; text with no '}' becomes empty, since lastIndexOf gives -1 and the
            // range is 0 to 0.
            retString = retString.subSequence(0, retString.lastIndexOf("}") + 1).toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(bout);
            StreamUtils.closeQuietly(dInput);
            StreamUtils.closeQuietly(fileinput);
        }
        return retString;
    }
}
