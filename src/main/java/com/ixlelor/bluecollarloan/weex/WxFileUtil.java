/*
 * Static helpers that read files into strings and turn an encrypted Weex bundle into its
 * JavaScript source. decodeWxFile recovers the AES key by RSA-decrypting the given key with the
 * embedded private key, then AES-decrypts the file text that readTextFile returns. Failures are
 * printed and give an empty string or null instead of an exception.
 */
package com.ixlelor.bluecollarloan.weex;

import android.content.Context;
import android.util.Base64;

import com.ixlelor.bluecollarloan.weex.tools.AesCodeUtils;
import com.ixlelor.bluecollarloan.weex.tools.RSACodeUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WxFileUtil {
    /**
     * 读取文件内容
     *
     * @param name
     * @return
     */
    public static String loadFileContent(String name, Context context) {
        // Returns an empty string on any IO failure; the reader decodes with the platform default
        // charset, whereas readTextFile always uses UTF-8.
        String strFileContent = "";
        BufferedReader reader = null;
        InputStream fis = null;
        try {
            File mFile = new File(name);
            fis = new FileInputStream(mFile);
            // available() plus 10 only sets the builder's starting capacity; the loop below
            // appends until read returns no more characters.
            StringBuilder sb = new StringBuilder(fis.available() + 10);
            reader = new BufferedReader(new InputStreamReader(fis));
            char[] buf = new char[2048];
            int i;
            while ((i = reader.read(buf)) > 0) {
                sb.append(buf, 0, i);
            }
            reader.close();
            fis.close();
            strFileContent = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strFileContent;
    }

    /**
     * 读取txt内容
     *
     * @return
     */
    public static String readTextFile(String filePath) {
        try {
            File file = new File(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int len;
            // Reads the whole file into memory before decoding it as UTF-8; any exception returns
            // null, which decodeWxFile passes straight to AesCodeUtils.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return new String(outputStream.toByteArray(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 私钥（stand-in 服务器的密钥对：它的 bundle 用对应公钥加密的 AES 密钥加密）
     */
    static final String privateKey = "MIIBVQIBADANBgkqhkiG9w0JGFACGRLUGC1grpN3GuBIDyTOjO84i0el4eoecA/SCea7OFu3gD9yrzhaAHItmmdNPddNcZBiHUwAw0DQuCFrOi21CRKWpSQ18lxdnICayu/xgLHPFQFSAsMLu+3X6AFZD65t8+fy4/1dr9ncWTEBS0vgMDjb28VQC29buNt+EJL2IK3JOPik+xlbR3UugeO1bViKlBNuFRCEZdFJoq4lJi4qPUbXnHG3MowCRzrme+RXYz7bAggZmyh1oFXAEOH3E1VMgMPmSopq/CFhNxTfy+ozGtqOQkNLyOfTBMj6FBAxRFyF66qoKhcwMjQbJdZk79IpOZmPoalrWRXENnzOyi9YDpGKpSqqeNPPgDzggZomiVJKip0Uovukz3mSVzHJ1ReJakBKQOij/orD0EZQz32Il3ODth4sEl4vduV/QtGXpMTajyxQ";

    /**
     * 解密weex文件
     *
     * @param filePath 加密的weex文件路径
     * @param key      经RSA加密的AES密钥
     */
    public static String decodeWxFile(String filePath, String key) {
        //先判空
        if (null == filePath)
            return "";
        // Starts empty so that a failure in either decryption step still returns an empty string,
        // as a null path does.
        String decodeKey;
        String weexStr = "";
        try {
            //拿到私钥解密的密钥
            decodeKey = RSACodeUtils.decryptByPrivateKey(key, RSACodeUtils.getPrivateKey(Base64.decode(privateKey, Base64.DEFAULT)));
            weexStr = AesCodeUtils.androidDecrypt(readTextFile(filePath), decodeKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weexStr;
    }

}
