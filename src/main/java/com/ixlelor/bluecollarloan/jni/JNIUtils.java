/*
 * Thin Java entry points to native functions in the "bridge" library, which the static block loads
 * when the class is first used, so every native call can find it.
 */
package com.ixlelor.bluecollarloan.jni;

import android.content.Context;

public class JNIUtils {
    static {
        System.loadLibrary("bridge");
    }

    public static native String getSign(String str, String str2, String str3);

    public static native boolean checkSign(Context context);

    /**
     * 获取加密的行为数据
     */
    public static native String encodeBehaviorData(String str);

    /**
     * 解密行为数据
     */
    public static native String decodeBehaviorData(String str);

    /**
     * 加密通讯录数据
     */
    public static native String encodeContactsInfo(String s);

}
