/*
 * Stores and reads single values in one private preferences file, choosing the typed
 * SharedPreferences call from the value's runtime class; clearAll empties that file.
 */
package com.ixlelor.bluecollarloan.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils
{
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences sharedPref = context.getSharedPreferences("tiqianle_sp_utils", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background, while reads see the new value at once.
        editor.apply();
    }
    public static Object getValue(Context context, String key, Object defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences("tiqianle_sp_utils", Context.MODE_PRIVATE);
        // The default's class picks the getter and must match how the key was stored. For example,
        // a key saved as the String "3" and read with default 0 throws ClassCastException. Any
        // other default type returns null.
        if (defValue instanceof String) {
            return sharedPref.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sharedPref.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sharedPref.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sharedPref.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sharedPref.getLong(key, (Long) defValue);
        } else {
            return null;
        }
    }
    public static void clearAll(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("tiqianle_sp_utils", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }
}
