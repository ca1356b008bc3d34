/*
 * Decrypts Base64 text with an RSA private key. getPrivateKey turns PKCS#8 bytes into a key, which
 * decryptByPrivateKey can then reuse for each ciphertext it decrypts with PKCS#1 padding.
 */
package com.ixlelor.bluecollarloan.weex.tools;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 私钥解密
 */
public class RSACodeUtils {
    /**
     * @param keyBytes PKCS#8 编码的私钥
     */
    public static PrivateKey getPrivateKey(byte[] keyBytes) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }

    /**
     * @param data Base64 编码的密文
     */
    public static String decryptByPrivateKey(String data, PrivateKey key) throws Exception {
        // doFinal takes a single RSA block, so the decoded input must be exactly one
        // modulus-length ciphertext; any other length, or bad padding, throws.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
