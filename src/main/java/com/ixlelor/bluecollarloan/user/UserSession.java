/*
 * Holds the user's uid, token, session id and login flag in static fields, mirrored in the
 * "user_info" SharedPreferences and loaded once when the singleton is built. Setters update memory
 * first and then write with apply(), which commits to disk asynchronously. onLoginSuccess and
 * logout change the login state, then call every registered SessionListener and
 * JpushUtil.reportPushToken, and logout also wipes the stored ids. Account name and phone number
 * live only in preferences and are not cleared by logout.
 */
package com.ixlelor.bluecollarloan.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.jpush.JpushUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;
import java.util.List;

public class UserSession {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UserSession instance = null;
    /**
     * A plain LinkedList. A listener added twice is notified twice, and changing the list from
     * inside onSessionChanged makes the notify loop throw ConcurrentModificationException.
     */
    private List<SessionListener> listeners;
    private static volatile SharedPreferences prefs;
    /**
     * These values are static, so they are shared by the single instance and written through it.
     */
    private static boolean loggedIn;
    private static String sessionId;

    public interface SessionListener {
        /**
         * 会话更新
         * @param userSession
         */
        void onSessionChanged(UserSession userSession);
    }
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    private UserSession() {
        listeners = new LinkedList<>();
        // Reads the saved values once; later changes written straight to the preferences are seen
        // only by isLoggedIn, which re-reads its flag.
        loadSession();
    }

    private void loadSession() {
        uid = getPrefs().getString("uid", "");
        token = getPrefs().getString("token_id", "");
        sessionId = getPrefs().getString("session_id", "");
        loggedIn = getPrefs().getBoolean("is_login", false);
    }

    private SharedPreferences getPrefs() {
        // The preferences object is created lazily under the class lock, so concurrent first calls
        // share one instance.
        if (prefs == null) {
            synchronized (UserSession.class) {
                if (prefs == null) {
                    prefs = BaseApp.getInstance().getSharedPreferences("user_info",
                            Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    /**
     * 保存登录状态
     * @param loggedIn
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // The field changes immediately, while apply() writes the flag to disk in the background.
        getPrefs().edit().putBoolean("is_login", loggedIn).apply();
    }

    public boolean isLoggedIn() {
        // Re-reads the stored flag rather than trusting the cached field.
        loggedIn = getPrefs().getBoolean("is_login", false);
        return loggedIn;
    }

    private static String token;

    public String getToken() {
        return token;
    }

    /**
     * 保存token
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
        getPrefs().edit().putString("token_id", token).apply();
    }

    /**
     * 保存sessionId
     * @param sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        getPrefs().edit().putString("session_id", sessionId).apply();
    }

    public String getSessionId() {
        return sessionId;
    }

    private static String uid;

    public String getUid() {
        return uid;
    }

    /**
     * 保存用户id
     * @param uid
     */
    public void setUid(String uid) {
        // The crash-report id and push token are reported only for a non-empty uid that differs
        // from the current one, so re-saving the same uid skips them. Exceptions there are
        // swallowed and the uid is still saved.
        if (!TextUtils.isEmpty(uid) && !uid.equals(this.uid)) {
            try {
                //UserSession uid为crash提供辅助定位
                CrashReport.setUserId(uid);
                //JPush绑定uid与Token
                JpushUtil.reportPushToken();
            } catch (Exception e) {
                // 上报失败时忽略，仍然保存uid
            }
        }
        this.uid = uid;
        getPrefs().edit().putString("uid", uid).apply();
    }

    /**
     * 保存用户名
     * @param accountName
     */
    public void setAccountName(String accountName) {
        getPrefs().edit().putString("account_name", accountName).apply();
    }

    /**
     * 获取当前用户名
     * @return
     */
    public String getAccountName() {
        return getPrefs().getString("account_name", "");
    }

    /**
     * 保存当前用户绑定的手机号
     * @param phoneNum
     */
    public void setPhoneNum(String phoneNum) {
        getPrefs().edit().putString("phone_num", phoneNum).apply();
    }

    /**
     * 获取当前用户绑定的手机号
     * @return
     */
    public String getPhoneNum() {
        return getPrefs().getString("phone_num", "");
    }

    /**
     * 登出
     */
    public void logout() {
        // Clearing before notifying means listeners already see empty ids and loggedIn false.
        clearUserInfo();
        notifyListeners();
        // 上报极光推送
        JpushUtil.reportPushToken();
        AppLogger.logDebug("logout----->sessionId = " + sessionId);
    }

    /**
     * 清空用户信息
     */
    private void clearUserInfo() {
        // One editor writes all four keys together; account name and phone number are left
        // untouched.
        getPrefs().edit().putString("uid", "").putString("token_id", "")
                .putString("session_id", "").putBoolean("is_login", false)
                .apply();
        uid = "";
        token = "";
        sessionId = "";
        loggedIn = false;
    }

    public void addListener(SessionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners run on the caller's thread in the order they were added.
     */
    public void notifyListeners() {
        if (listeners != null) {
            for (SessionListener listener : listeners) {
                if (listener != null) {
                    listener.onSessionChanged(this);
                }
            }
        }
    }

    public void onLoginSuccess() {
        // 清除缓存
        new CacheCleaner("session").execute();
        setLoggedIn(true);
        notifyListeners();
        // 上报极光推送
        JpushUtil.reportPushToken();
        AppLogger.logDebug("onLoginSuccess----->sessionId = " + sessionId);
    }

}
