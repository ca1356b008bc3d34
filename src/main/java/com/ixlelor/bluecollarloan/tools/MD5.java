/*
 * Computes MD5 digests of strings, byte arrays and files as lowercase hex. md5Hex and toHexString
 * produce the same 32-character form.
 */
package com.ixlelor.bluecollarloan.tools;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class MD5 {
    private MD5() {
    }

    public static String getMessageDigest(String text) {
        // getBytes uses the default charset. An empty string yields null because md5Hex rejects
        // empty data.
        byte[] data = text.getBytes();
        return md5Hex(data);
    }

    public static String md5Hex(byte[] data) {
        // data为空返回null
        if (data == null || data.length == 0)
            return null;
        // 十六进制字符
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdInst;
            mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(data);
            byte[] bytes = mdInst.digest();
            final int j = bytes.length;
            final char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : bytes) {
                // byte0 is sign-extended to int, but masking after the shift keeps only the high
                // nibble. So 0xAB (-85) gives 'a' then 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5File(File file) {
        String value = null;
        // Directories and missing files return null without any read.
        if (file.isFile()) {
            byte buffer[] = new byte[1024];
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                int len;
                FileInputStream in = new FileInputStream(file);
                try {
                    // Reads in 1024-byte chunks, so a large file is hashed without being loaded
                    // whole.
                    while((len = in.read(buffer, 0, 1024))!=-1){
                        digest.update(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }

                // Any open or read error skips this line and leaves the result null.
                value = toHexString(digest.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    public static String toHexString(byte[] b) {
        String hexString = null;
        if(b == null) {
            return  null;
        } else {
            StringBuilder sb = new StringBuilder("");
            for(int i = 0; i< b.length; ++i){
                String hex = Integer.toHexString(b[i] & 0xFF);

                // Integer.toHexString drops leading zeros, so 0x0F gives "f" and needs the '0' to
                // become "0f".
                if(hex.length() == 1){
                    sb.append('0');
                }
                sb.append(hex);
            }
            hexString = sb.toString();
        }
        return hexString;
    }
}
