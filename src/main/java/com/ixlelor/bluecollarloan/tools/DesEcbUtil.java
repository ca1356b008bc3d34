/*
 * Encrypts and decrypts with single DES in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64 without padding or line breaks. The string methods wrap the byte-array ones, and decode
 * and decodeQuietly reverse encode. decodeQuietly is the one that swallows errors.
 */
package com.ixlelor.bluecollarloan.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEcbUtil {

    public static String encode(String key, String data) throws Exception {
        // getBytes uses the platform default charset, as does new String in the decoders, so both
        // ends need the same charset.
        return encrypt(key, data.getBytes());
    }

    public static String encrypt(String key, byte[] data) throws Exception {
        try {
            // DESKeySpec uses the first 8 bytes of the key and throws if there are fewer than 8.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, securekey);

            // NO_PADDING | NO_WRAP drops trailing '=' and newlines, and the decoders pass the same
            // flags to read it back.
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure is rethrown as a plain Exception with the original as its cause.
            throw new Exception(e);
        }
    }


    public static String decode(String key, String data) throws Exception {
        byte[] decodeBArr = decrypt(key, Base64.decode(data, Base64.NO_PADDING | Base64.NO_WRAP));
        return new String(decodeBArr);
    }

    public static byte[] decrypt(String key, byte[] data) throws Exception {
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, securekey);

            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Returns "" on any failure, such as bad Base64, a wrong key or bad padding, so callers cannot
     * tell failure from an empty plaintext.
     */
    public static String decodeQuietly(String key, String data) {
        String decodeStr = "";
        try {
            byte[] decodeBArr = decrypt(key, Base64.decode(data, Base64.NO_PADDING | Base64.NO_WRAP));
            decodeStr = new String(decodeBArr);
        } catch (Exception e) {

        }
        return decodeStr;
    }

}
