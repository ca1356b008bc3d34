/*
 * Two static helpers. The first copies login values from a cookie string into the shared
 * UserSession. The second tells whether a URL's host falls under any domain in the app's
 * whitelist.
 */
package com.ixlelor.bluecollarloan.view.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.base.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class WebViewHelper {
    public static void setCookie2Account(String cookieString) {
        if (!TextUtils.isEmpty(cookieString)) {
            try {
                // If decoding throws, the string is used undecoded.
                cookieString = URLDecoder.decode(cookieString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String session = null;
            String uid = null;
            String token = null;

            // Pieces are split on ';', and each piece is split at its first '='. For example,
            // "session=ab=c" gives key "session" and value "ab=c". The key is trimmed but the
            // value is not, so " uid= 5" gives the value " 5".
            String cookies[] = cookieString.split(";");
            for (String c : cookies) {
                if (!c.contains("=")) {
                    continue;
                }
                int idx = c.indexOf("=", 0);
                if (idx < 0 || idx > c.length()) {
                    continue;
                }

                String[] cs = new String[2];
                cs[0] = c.substring(0, idx).trim();
                cs[1] = c.substring(idx + 1, c.length());

                if (cs.length < 2) {
                    continue;
                }

                // If a key appears more than once, the last value wins.
                if ("session".equals(cs[0])) {
                    session = cs[1];
                } else if ("www_token_id".equals(cs[0])) {
                    token = cs[1];
                } else if ("uid".equals(cs[0])) {
                    uid = cs[1];
                }

            }

            UserSession userSession = UserSession.getInstance();

            // Session and token replace the stored values only when non-empty. uid is always
            // written, and becomes null when the cookie has none.
            if (!TextUtils.isEmpty(session)) {
                userSession.setSessionId(session);
            }
            if (!TextUtils.isEmpty(token)) {
                userSession.setToken(token);
            }
            userSession.setUid(uid);
        }
    }

    public static boolean isOurUrl(String url) {
        boolean result = false;
        try {
            // Any exception, including the one from a URL with no host, leaves the result false.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);

                for(String host : AppPreferences.getInstance().getWhiteList()){
                    if (!TextUtils.isEmpty(host) && isHostInDomain(uri.getHost(), host)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Both sides are lowercased with Locale.US, so matching ignores case and does not depend on
     * the device locale. Domain "b.c" matches "b.c" and "a.b.c" but not "ab.c". Domain ".b.c"
     * matches "b.c" and any host ending in ".b.c".
     */
    private static boolean isHostInDomain(String uriHost, String domain) {
        String h = uriHost.toLowerCase(Locale.US);
        String d = domain.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            return h.endsWith(d) || h.equals(d.substring(1));
        }
        return h.equals(d) || h.endsWith("." + d);
    }
}
