/*
 * Reads an Intent's target class name and copies a string map into its extras.
 */
package com.ixlelor.bluecollarloan.tools;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

public class IntentUtils {

    public static String getComponentClassName(Intent intent) {
        String className = null;
        // Returns null when the intent or its component is null, as with implicit intents.
        if (intent != null && intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        }
        return className;
    }

    public static void putExtras(Intent intent, HashMap<String, String> map) {
        if (intent == null || map == null || map.size() == 0) return;
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Null or empty keys are skipped; null values are still put.
            if (TextUtils.isEmpty(key)) continue;
            String value = map.get(key);
            intent.putExtra(key, value);
        }
    }

}
