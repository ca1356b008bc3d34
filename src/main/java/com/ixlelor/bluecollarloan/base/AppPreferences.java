/*
 * Process-wide singleton over the private "app_config" SharedPreferences file, holding settings,
 * location, search terms, update choices, and report timestamps and flags. Five values (home tabs,
 * image scale, longitude, latitude, city name) are read once into static volatile fields when the
 * instance is created and then served from memory. Their setters update both the field and the
 * file, so writes to those keys that bypass the setters are not seen by the getters while the
 * instance lives. Every other getter reads the file directly. Most writes use apply(), which
 * returns before the disk write finishes.
 */
package com.ixlelor.bluecollarloan.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.tools.NetWorkInfo;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.ui.home.BottomTab;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class AppPreferences {
    private static volatile AppPreferences instance;

    /**
     * Assigned by loadCache or lazily by getPrefs under double-checked locking. It is volatile so
     * other threads see the fully assigned reference.
     */
    private static volatile SharedPreferences prefs;
    private static volatile String netChangeScale;
    private static volatile String cityLongitude;
    private static volatile String cityLatitude;
    private static volatile String chosenCityName;
    /**
     * Evaluated when the class is initialized, so this class must not load before BaseApp.onCreate
     * has set the application instance. Otherwise getInstance() returns null and this line throws
     * NullPointerException.
     */
    public static final String DOWNLOAD_DIR = BaseApp.getInstance().getExternalCacheDir() + File.separator + "download"; //app内部下载文件目录
    private static volatile String homeTabList;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from creating two instances.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    private AppPreferences() {
        loadCache();
    }

    /**
     * Called only from the constructor. The defaults here ("" and "1") are what the cached getters
     * return until a setter runs.
     */
    private void loadCache() {
        prefs = getPrefs();

        homeTabList = getPrefs().getString("home_bottom_tab_list", "");
        netChangeScale = getPrefs().getString("net_change_scale", "1");
        cityLongitude = getPrefs().getString("city_longitude", "");
        cityLatitude = getPrefs().getString("city_latitude", "");
        chosenCityName = getPrefs().getString("choose_city_name", "");
    }

    public SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (AppPreferences.class) {
                if (prefs == null) {
                    prefs = BaseApp.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    /**
     * Each entry is followed by a newline, and getWhiteList splits on newline. String.split drops
     * trailing empty strings, so {"a","b"} is stored as "a\nb\n" and read back as {"a","b"}. An
     * entry that itself contains a newline comes back as two entries.
     */
    public void setWhiteList(String[] loanClassification) {
        SharedPreferences.Editor edit = getPrefs().edit();
        StringBuilder sb = new StringBuilder();
        for (String s : loanClassification) {
            sb.append(s).append('\n');
        }
        edit.putString("white_list_key", sb.toString()).apply();
    }

    /**
     * When nothing is stored, "".split returns a one-element array holding the empty string, not
     * an empty array.
     */
    public String[] getWhiteList() {
        return getPrefs().getString("white_list_key", "").split("\\n");
    }

    /**
     * Stores only each tab's tabName, in list order, in the same newline-joined form as the white
     * list.
     */
    public void setHomeTabs(ArrayList<BottomTab> tabs) {
        SharedPreferences.Editor edit = getPrefs().edit();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            sb.append(tabs.get(i).tabName).append('\n');
        }
        homeTabList = sb.toString();
        edit.putString("home_bottom_tab_list", homeTabList).apply();
    }

    public String[] getHomeTabs() {
        // Returns null rather than an empty array when no tabs have been stored.
        return TextUtils.isEmpty(homeTabList) ? null : homeTabList.split("\\n");
    }

    public void setNetChangeScale(String scale) {
        netChangeScale = scale;
        getPrefs().edit().putString("net_change_scale", netChangeScale).apply();
    }

    public String getNetChangeScale() {
        return netChangeScale;
    }

    /**
     * BaseApp writes this in seconds since the epoch and treats 0 as not yet recorded.
     */
    public void setUsageStartTime(long usageStartTime) {
        getPrefs().edit().putLong("app_usage_start_time", usageStartTime).apply();
    }

    public long getUsageStartTime() {
        return getPrefs().getLong("app_usage_start_time", 0L);
    }

    public void setUsageLastTime(long usageLastTime) {
        getPrefs().edit().putLong("app_usage_last_time", usageLastTime).apply();
    }

    public void setCityLongitude(String cityLongitude) {
        AppPreferences.cityLongitude = cityLongitude;
        getPrefs().edit().putString("city_longitude", cityLongitude).apply();
    }

    public String getCityLongitude() {
        return cityLongitude;
    }

    public void setCityLatitude(String cityLatitude) {
        AppPreferences.cityLatitude = cityLatitude;
        getPrefs().edit().putString("city_latitude", cityLatitude).apply();
    }

    public String getCityLatitude() {
        return cityLatitude;
    }

    public void setChosenCityName(String chosenCityName) {
        AppPreferences.chosenCityName = chosenCityName;
        getPrefs().edit().putString("choose_city_name", chosenCityName).apply();
    }

    public String getChosenCityName() {
        return chosenCityName;
    }

    public long getNewInstallTime() {
        // If no install time was recorded, the default is the current time in seconds, so the
        // result changes from call to call until recordInstallTimeIfAbsent has run.
        return getPrefs().getLong("app_new_install_time", System.currentTimeMillis() / 1000);
    }

    public void recordInstallTimeIfAbsent() {
        // Zero or negative counts as absent, so a recorded positive value is never overwritten
        // here.
        if (getPrefs().getLong("app_new_install_time", 0L) <= 0) {
            long nowInSecond = System.currentTimeMillis() / 1000;
            getPrefs().edit().putLong("app_new_install_time", nowInSecond).apply();
        }
    }

    /**
     * 获取搜索标题和关键字
     *
     * @return 参数
     */
    public String[] getSearchParams() {
        SharedPreferences prefs = getPrefs();
        String searchTitle = prefs.getString("search_title", "");
        String searchWord = prefs.getString("search_word", "");
        return new String[]{searchTitle, searchWord};
    }

    /**
     * 设置搜索标题和关键字
     *
     * @param searchTitle 标题
     * @param searchWord  关键字
     */
    public void setSearchParams(String searchTitle, String searchWord) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("search_title", searchTitle);
        editor.putString("search_word", searchWord);
        editor.apply();
    }

    public static void updateImageScale(Context context) {
        AppPreferences preferences = AppPreferences.getInstance();
        // Scale "2" needs both a Wi-Fi connection and a screen at least 1080 pixels wide. A
        // 1080-wide phone on mobile data, or a 720-wide one on Wi-Fi, gets "1". Going through
        // setNetChangeScale updates both the cache and the file.
        if (NetWorkInfo.getNetWorkConnectType(context) == NetWorkInfo.NetWorkConnectType.CURRENT_NETWORK_CONNECTION_TYPE_WIFI
                && ScreenUtils.getScreenWidth() >= 1080) {
            preferences.setNetChangeScale("2");
        } else {
            preferences.setNetChangeScale("1");
        }
    }

    /**
     * 设置忽略自动更新的版本号（可以是一个或多个，set无序不重复）
     *
     * @param versions 版本号
     */
    public void setIgnoredUpdateVersions(Set<String> versions) {
        getPrefs().edit().putStringSet("update_ignore_version", versions).apply();
    }

    /**
     * 获取需要忽略自动更新的版本号
     */
    public Set<String> getIgnoredUpdateVersions() {
        // Returns null, not an empty set, when nothing has been stored.
        return getPrefs().getStringSet("update_ignore_version", null);
    }

    /**
     * 是否自动下载更新
     */
    public boolean isAutoDownloadUpdate() {
        return getPrefs().getBoolean("app_auto_download_update", false);
    }

    /**
     * 设置反欺诈数据上报间隔时间
     *
     * @param intervalTime 时间单位ms
     */
    public void setAntiDataInterval(long intervalTime) {
        getPrefs().edit().putLong("anti_data_interval_time", intervalTime).apply();
    }

    /**
     * 获取反欺诈数据上报间隔时间, 默认15 天
     *
     * @return 时间单位ms
     */
    public long getAntiDataInterval() {
        // 15 * 24 * 60 * 60 = 1,296,000 seconds, multiplied by 1000L as a long, gives
        // 1,296,000,000 ms.
        return getPrefs().getLong("anti_data_interval_time", 15 * 24 * 60 * 60 * 1000L);
    }

    /**
     * 设置上次上传时间
     */
    public void setAntiDataLastReport(long lastReport) {
        getPrefs().edit().putLong("anti_data_last_report_time", lastReport).apply();
    }

    /**
     * 获取反欺诈数据上次上报时间
     *
     * @return 时间单位ms
     */
    public long getAntiDataLastReport() {
        return getPrefs().getLong("anti_data_last_report_time", 0L);
    }

    /**
     * 记录上次上传短信时间
     *
     * @param lastTime 时间
     */
    public void setLastSmsTime(long lastTime) {
        getPrefs().edit().putLong("last_get_sms_time", lastTime).apply();
    }

    /**
     * 获取上次上传短信时间
     *
     * @return 时间
     */
    public long getLastSmsTime() {
        return getPrefs().getLong("last_get_sms_time", 0L);
    }

    public int getContactVersion() {
        return getPrefs().getInt("tiqianle_contact_version", 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void setContactVersion(int version) {
        // Uses commit(), which blocks the calling thread until the write is done, instead of the
        // asynchronous apply() used elsewhere.
        getPrefs().edit().putInt("tiqianle_contact_version", version).commit();
    }

    public void setCallRecordReported(boolean flag) {
        getPrefs().edit().putBoolean("has_report_call_record", flag).apply();
    }

    public boolean isCallRecordReported() {
        return getPrefs().getBoolean("has_report_call_record", false);
    }

    public void setCallReportedOnCredit(boolean flag) {
        getPrefs().edit().putBoolean("has_report_call_when_credit", flag).apply();
    }

    public boolean isCallReportedOnCredit() {
        return getPrefs().getBoolean("has_report_call_when_credit", false);
    }

    public void setSmsReported(boolean flag) {
        getPrefs().edit().putBoolean("has_report_sms", flag).apply();
    }

    public boolean isSmsReported() {
        return getPrefs().getBoolean("has_report_sms", false);
    }

    public void setContactHintShown(boolean flag) {
        getPrefs().edit().putBoolean("has_show_contact_hint_dialog", flag).apply();
    }

    public boolean isContactHintShown() {
        return getPrefs().getBoolean("has_show_contact_hint_dialog", false);
    }
}
