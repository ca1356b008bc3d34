/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding: the UTF-8 bytes of the key string
 * are the raw key, so they must number 16, 24 or 32. The plaintext is read back as UTF-8.
 */
package com.ixlelor.bluecollarloan.weex.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密
 */
public class AesCodeUtils {
    /**
     * @param content Base64 编码的密文
     * @param key     AES 密钥
     */
    public static String androidDecrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // Wrong padding or a ciphertext length that is not a multiple of 16 bytes makes doFinal
        // throw, and the exception passes to the caller.
        return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
    }
}
