/*
 * Two static string helpers for URLs: one reduces a URL to its host followed by its path, and the
 * other fills ${key} placeholders from a map.
 */
package com.ixlelor.bluecollarloan.tools;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class UrlUtils {

    /**
     * 提取出Url中的 host+path
     */
    public static String extractHostPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();
            if (TextUtils.isEmpty(host)) {
                return null;
            } else {
                if (TextUtils.isEmpty(path)) {
                    return host;
                } else {
                    return host + path;
                }
            }
        }
    }

    /**
     * 替换链接中的占位符，占位符格式为 ${key}。
     *
     * @param url 待被替换的url
     * @param urlParams 需要替换占位符的键值对
     * @return 完成占位符替换的url
     */
    public static String replacePlaceholders(String url, HashMap<String, String> urlParams) {
        if(TextUtils.isEmpty(url) || urlParams == null || urlParams.size() == 0) {
            // 没必要做什么
        }else {
            for (String pattern : urlParams.keySet()) {
                // 如果占位符为空，直接放过
                if(TextUtils.isEmpty(pattern)) {
                    continue;
                }

                String valueStr = urlParams.get(pattern);
                if(valueStr == null) {
                    // A null value removes the placeholder: "p?id=${uid}" with uid mapped to null
                    // becomes "p?id=".
                    valueStr = "";
                }

                // 占位符，格式有限定的
                String realPattern = "${" + pattern + "}";
                // 完成替换
                url = url.replace(realPattern, valueStr);
            }
        }

        return url;
    }
}
