/*
 * Recovers the install channel and build number stored, DES-encrypted, in the comment field of the
 * app's own APK zip, and separately hashes the APK's dex files. getChannel prefers the value kept
 * by VersionConfig and otherwise calls decodeChannelInfo, which gets the comment through
 * getZipComment, readZipComment and findZipComment, then decrypts it with DesEcbUtil. The comment
 * is kept in a static field once a non-empty value has been read. getDexMD5 copies each dex entry
 * into a private directory to hash it with MD5, then deletes that directory.
 */
package com.ixlelor.bluecollarloan.tools;

import android.content.Context;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.VersionConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取渠道信息
 */

public class ApkUtil {
    //解码字符串
    private static final String DECODE_STR = "bluecollarloan";
    //加密字符串的间隔符
    private static final String CHANNEL_DIVIDER = ":::";

    /**
     * The stored channel is reused unless it is empty or "unknown". A failed decode yields
     * "unknown", and that is what gets saved, so every later call retries the decode. Indexing [0]
     * cannot fail because decodeChannelInfo returns a two-element array on every path.
     */
    public static String getChannel(String userName) {
        String channel = VersionConfig.getApkChannel();
        if (TextUtils.isEmpty(channel) || "unknown".equals(channel)) {
            String[] infoArray = decodeChannelInfo(DECODE_STR);
            channel = infoArray[0];
            VersionConfig.saveApkChannel(channel);
        }
        return channel;
    }

    /**
     * Decrypts the zip comment with the given key, or uses it as plain text when the key is empty,
     * and splits it into channel and build number, each trimmed. Any failure keeps the defaults,
     * so the result is {channel, build} in all cases.
     */
    public static String[] decodeChannelInfo(String password) {
        String channelStr = "unknown";
        String buildNo = "";
        try {
            String zipComment = getZipComment();
            if (!TextUtils.isEmpty(zipComment)) {
                String info = zipComment;
                if (!TextUtils.isEmpty(password)) {
                    // decodeQuietly returns "" on any decryption error. That splits into [""],
                    // which leaves the channel at "unknown".
                    info = DesEcbUtil.decodeQuietly(password, zipComment);
                }
                // split takes a regex, but the divider has no special characters, so it matches
                // literally. For example, "abc:::105" gives channel "abc" and build "105", while
                // "abc" alone gives build "".
                String[] channelArray = info.split(CHANNEL_DIVIDER);
                if (channelArray.length >= 1 && !TextUtils.isEmpty(channelArray[0])) {
                    channelStr = channelArray[0].trim();
                }
                if (channelArray.length >= 2 && !TextUtils.isEmpty(channelArray[1])) {
                    buildNo = channelArray[1].trim();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new String[]{channelStr, buildNo};
    }


    /**
     * 将apk中的dex文件解压到custom目录下并计算其md5
     */
    public static String getDexMD5() {
        InputStream dexZipIs = null;
        FileOutputStream destOs = null;
        File customFile = null;
        String md5Str = "";
        try {
            Context context = BaseApp.getInstance();
            // getDir creates the app-private directory if it is missing. The finally block deletes
            // the whole directory again, so extracted copies exist only during this call.
            customFile = context.getDir("custom", Context.MODE_PRIVATE);
            String extractPath = customFile.getAbsolutePath() + File.separator;
            ZipFile dexZipFile = new ZipFile(new File(context.getPackageCodePath()));
            Enumeration<ZipEntry> dexEntries = (Enumeration<ZipEntry>) dexZipFile.entries();

            while (dexEntries.hasMoreElements()) {
                ZipEntry dexEntry = dexEntries.nextElement();

                String zEntryName = dexEntry.getName();
                // Only entries whose name ends in .dex are hashed, and they are taken in the zip's
                // entry order.
                if (!TextUtils.isEmpty(zEntryName) && zEntryName.endsWith(".dex")) {
                    AppLogger.logVerbose("getDexMD5----->dexEntry.getName() = " + dexEntry.getName());
                    dexZipIs = dexZipFile.getInputStream(dexEntry);
                    String str = extractPath + dexEntry.getName();
                    destOs = new FileOutputStream(str);

                    byte[] buffer = new byte[1024];
                    int len;
                    while (-1 != (len = dexZipIs.read(buffer))) {
                        destOs.write(buffer, 0, len);
                    }

                    destOs.flush();
                    // The 32-character hex digests are appended one after another, so two dex
                    // files give a 64-character string. With no dex entries the result is "".
                    md5Str += MD5.md5File(new File(str));
                    AppLogger.logVerbose("getDexMD5----->md5 = " + md5Str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(destOs);
            StreamUtils.closeQuietly(dexZipIs);
            if (null != customFile && customFile.exists()) {
                FileUtils.delete(customFile);
            }
        }

        return md5Str;
    }

    /**
     * Holds the APK comment for the life of the process. It is reused only when non-empty, so a
     * null or empty read is repeated on every call to getZipComment.
     */
    private static String zipComment;

    /**
     * 读取当前zip文件中的注释
     */
    public static String getZipComment() {
        if (!TextUtils.isEmpty(zipComment)) {
            return zipComment;
        }

        Context context = BaseApp.getInstance();
        // getPackageCodePath gives the path of the installed APK, which is the zip whose comment
        // is read.
        String apkFilePath = context.getPackageCodePath();
        zipComment = readZipComment(apkFilePath);
        return zipComment;
    }

    /**
     * 读取zip文件的注释
     */
    public static String readZipComment(String zipPath) {
        String comment = null;

        FileInputStream fin = null;

        try {
            File mArchive = new File(zipPath);
            // 只读取文件末尾这么多字节来查找注释
            int MAX_EOCD_SIZE = 8192;
            int len = (int) mArchive.length();
            fin = new FileInputStream(mArchive);
            // Only the last min(8192, file length) bytes are read. The end-of-central-directory
            // record (22 bytes) and its comment sit at the file's tail, so a comment longer than
            // about 8170 bytes would not fit in this window.
            byte[] buff = new byte[Math.min(MAX_EOCD_SIZE, len)];

            int readNum = buff.length;
            // Skipping len - readNum bytes positions the stream so the buffer receives exactly the
            // file's tail. For a 100000-byte APK it skips 91808 bytes.
            fin.skip(len - readNum);
            readNum = fin.read(buff);
            // A read of nothing (-1) leaves comment null.
            if (readNum > 0) {
                comment = findZipComment(buff, readNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fin);
        }

        return comment;
    }

    /**
     * Scans data[0..len) backwards for the end-of-central-directory signature. It returns the
     * comment that follows the record's 22-byte fixed part, or null if no signature is found.
     */
    private static String findZipComment(byte[] data, int len) {
        byte[] EOCD_SIG = new byte[]{0x50, 0x4b, 5, 6};
        int stop = Math.min(data.length, len);

        // This steps through byte-by-byte, starting at the end of the buffer,
        // so it stops early for a comment located right at the end of the zip file.
        for (int pos = stop - EOCD_SIG.length - 22; pos >= 0; --pos) {
            // The "end of central directory" portion of the zip should be 22 (+ comment length) bytes
            // from the end of the file.  Hence, we check if there is the specified signature there.
            boolean found = true;
            for (int j = 0; j < EOCD_SIG.length; ++j) {
                if (data[pos + j] != EOCD_SIG[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                // Bytes 20 and 21 of the record hold the comment length, low byte first: 0x10 then
                // 0x00 gives 16.
                int outlen = (data[pos + 20] & 0xff) + 256 * (data[pos + 21] & 0xff);

                // readlen counts the bytes actually present after the fixed part. Taking the
                // smaller of the two lengths keeps the String constructor inside the buffer when
                // the declared length is larger.
                int readlen = stop - pos - 22;
                AppLogger.logVerbose("ZIP comment found at buffer position " + (pos + 22) + " with len=" + outlen + ", good!");
                if (outlen != readlen) {
                    AppLogger.logVerbose("WARNING! ZIP comment size mismatch: directory says len is " + outlen + ", but file ends after " + readlen + " bytes!");
                }
                // The bytes are decoded with the platform default charset.
                return new String(data, pos + 22, Math.min(outlen, readlen));
            }
        }

        AppLogger.logWarn("ERROR! ZIP comment NOT found!");
        return null;
    }

}
