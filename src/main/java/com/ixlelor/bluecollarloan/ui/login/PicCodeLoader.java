/*
 * Downloads the login image captcha and hands it to a Handler. The captcha URL comes from the
 * manifest key "login_pic_code" and is cached in a static field. The GET runs on the network pool
 * with the current session cookie. Any session value found in Set-Cookie replaces the stored
 * session. Success posts what 0 with the bitmap; an exception posts what -1.
 */
package com.ixlelor.bluecollarloan.ui.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.tools.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 图片验证码加载器
 */

public class PicCodeLoader {

    /**
     * Shared by all callers; an empty value makes the next loadPicCode look the manifest up again.
     */
    private static String picUrl;

    public static void loadPicCode(Handler handler) {
        resolvePicUrl();
        fetchPicCode(handler);
    }

    private static void resolvePicUrl() {
        // After one successful lookup the URL is reused for the rest of the process.
        if (TextUtils.isEmpty(picUrl)) {
            UrlManifestItem item = UrlManifestItem.getItemByKeyStrictly("login_pic_code");
            if (item != null && !TextUtils.isEmpty(item.mUrl)) {
                picUrl = item.mUrl;
            } else {
                // After this toast picUrl is empty, so fetchPicCode returns without posting any
                // message to the handler.
                BaseActivity.toastShort("未知异常，无法获取图片验证码");
                picUrl = "";
            }
        }
    }

    private static void fetchPicCode(final Handler handler) {
        // Neither case posts a message, so the caller gets no callback.
        if (TextUtils.isEmpty(picUrl) || handler == null) {
            return;
        }

        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection uc = null;
                try {
                    URL u = new URL(picUrl);
                    uc = (HttpURLConnection) u.openConnection();
                    uc.setDoOutput(true);
                    uc.setDoInput(true);
                    // Connect and read each time out after 30 s; a timeout lands in the catch and
                    // posts what -1.
                    uc.setConnectTimeout(30000);
                    uc.setReadTimeout(30000);
                    uc.setUseCaches(false);
                    uc.setRequestMethod("GET");

                    String sessionId = UserSession.getInstance().getSessionId();
                    // The existing session goes out as a cookie, so the captcha is requested under
                    // the same session as the login.
                    if (!TextUtils.isEmpty(sessionId)) {
                        uc.addRequestProperty("cookie", "session=" + sessionId + ";");
                    }

                    uc.connect();
                    byte[] data = StringUtils.readStream(uc.getInputStream());

                    // BitmapFactory returns null for bytes it can't decode, so msg.obj may be null
                    // even with what 0.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    if (uc.getHeaderFields() != null) {
                        Map<String, List<String>> headerFields = uc.getHeaderFields();

                        if (ObjectUtil.isEmpty(headerFields)) {
                            return;
                        }

                        Set<Entry<String, List<String>>> entrySet = headerFields.entrySet();
                        for (Entry<String, List<String>> entry : entrySet) {
                            if (ObjectUtil.isEmpty(entry) || ObjectUtil.isEmpty(entry.getKey())) {
                                continue;
                            }

                            // The header name test is case-sensitive and matches any name
                            // beginning with "Set-Cookie".
                            if (entry.getKey().startsWith("Set-Cookie")) {
                                List<String> cookieList = entry.getValue();
                                if (ObjectUtil.isEmpty(cookieList)) {
                                    continue;
                                }

                                for (int i = 0; i < cookieList.size(); ++i) {
                                    String cookie = cookieList.get(i);
                                    if (TextUtils.isEmpty(cookie)) {
                                        continue;
                                    }

                                    // For "session=abc123; Path=/" the first part is
                                    // "session=abc123" and arr[1] is "abc123"; later parts keep
                                    // their leading space, so a session pair not at the start of
                                    // the cookie is not matched.
                                    String[] arrStrValue = cookie.split(";");
                                    for (String s : arrStrValue) {
                                        if (!TextUtils.isEmpty(s) && s.startsWith("session")) {
                                            String[] arr = s.split("=");
                                            if (arr != null && arr.length >= 2) {
                                                sessionId = arr[1];
                                                UserSession.getInstance().setSessionId(sessionId);
                                            }
                                            // Only the first part starting with "session" in each
                                            // cookie is examined, even if it had no "=" value.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    Message msg = Message.obtain();
                    // what 0 means success; the caller reads the bitmap from obj.
                    msg.what = 0;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    AppLogger.logError("GetPicCodeScene----->getPic", "failed!", e);

                    Message msg = Message.obtain();
                    // what -1 signals failure, with no obj.
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
