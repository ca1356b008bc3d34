/*
 * result and res_info are read first and a nonzero result stops there; otherwise the bottom tabs
 * are built and stored in preferences, a non-empty white list replaces the stored one, the jump
 * table is written row by row into the UrlManifestItem store, and only then is the static tab list
 * on BaseApp replaced. Each step writes as it goes, so a throw partway keeps the parts already
 * saved and skips the rest.
 */
package com.ixlelor.bluecollarloan.ui.home;

import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.db.UrlManifestItem;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the home config (bottom tabs, white list and the key-to-URL jump table) and caches each
 * part.
 */
public class HomeConfigResult extends JsonResolver<JSONObject> {

    /**
     * True only when is_login is 1; any other value or an absent key gives false.
     */
    public boolean isLoggedIn;

    @Override
    public boolean parseData(JSONObject result) throws JSONException {
        // getInt and getString throw if result or res_info is missing. A nonzero result returns
        // before anything is cached.
        resultCode = result.getInt("result");
        resultInfo = result.getString("res_info");
        if (resultCode != 0) {
            return false;
        }
        isLoggedIn = result.optInt("is_login", 0) == 1;
        ArrayList<BottomTab> tabs = new ArrayList<>();

        JSONArray tabConfig = result.optJSONArray("bottom_config");
        // No bottom tabs fails the parse, so the white list and jump table in the same response
        // are not stored.
        if (tabConfig == null || tabConfig.length() <= 0)
            return false;

        int size = tabConfig.length();
        for (int i = 0; i < size; i++) {
            // A non-object element throws here and aborts the parse before any tab is cached.
            JSONObject itemObject = tabConfig.getJSONObject(i);
            if (itemObject != null) {
                BottomTab tab = new BottomTab();
                // optString gives "" for an absent key, so every optional field ends up as a
                // trimmed string, never null.
                tab.imgUrl = itemObject.optString("img_url").trim();
                tab.imgOnUrl = itemObject.optString("img_on_url").trim();
                tab.bigImgUrl = itemObject.optString("big_img_url").trim();
                tab.bigImgOnUrl = itemObject.optString("big_img_on_url").trim();
                // key, h5_enabled and position are required. A missing one throws before the tabs
                // are cached.
                tab.tabName = itemObject.getString("key");
                tab.title = itemObject.optString("title").trim();
                tab.titleColor = itemObject.optString("title_color").trim();
                tab.titleOnColor = itemObject.optString("title_on_color").trim();
                tab.url = itemObject.optString("url").trim();
                tab.h5Enabled = itemObject.getInt("h5_enabled") == 1;
                // The server's positions are 1-based, so position 1 becomes index 0.
                tab.position = itemObject.getInt("position") - 1;
                tabs.add(tab);
            }
        }
        // 缓存住底部导航栏
        AppPreferences.getInstance().setHomeTabs(tabs);

        // 白名单
        JSONArray arrayWhiteName = result.optJSONArray("white_content");
        // An absent or empty white list keeps the one stored earlier.
        if (arrayWhiteName != null && arrayWhiteName.length() > 0) {
            int whiteSize = arrayWhiteName.length();
            String[] whiteList = new String[whiteSize];
            for (int i = 0; i < whiteSize; i++) {
                whiteList[i] = arrayWhiteName.getString(i);
            }
            AppPreferences.getInstance().setWhiteList(whiteList);
        }

        //数据库缓存
        if (!skipSession) {
            // When skipSession is set, old rows stay and the entries below overwrite them by key.
            UrlManifestItem.deleteAll();
        }
        // Rows were already deleted above unless skipSession is set, so an absent or empty
        // jump_config leaves the table empty in that case.
        JSONArray configList = result.optJSONArray("jump_config");
        if (configList != null && configList.length() > 0) {
            int configSize = configList.length();
            List<UrlManifestItem> allItemList = new ArrayList<>(50);
            for (int i = 0; i < configSize; i++) {
                JSONObject item = configList.getJSONObject(i);
                if (item == null) {
                    continue;
                }
                String url = item.optString("url").trim();
                String key = item.optString("key").trim();

                //login 特殊处理
                if ("login".equals(key)) {
                    // Stored even when the URL is empty.
                    UrlConfig.loginUrl = url;
                }

                // All entries with an empty key share the key "key", so the last such entry wins.
                if (TextUtils.isEmpty(key)) {
                    key = "key";
                }

                // When no item comes back for the key, the entry is neither saved nor added to the
                // list.
                UrlManifestItem itemDB = UrlManifestItem.getItemByKeyCreatively(key);
                if (itemDB != null) {
                    itemDB.mUrl = url;
                    itemDB.mKey = key;
                    itemDB.mTitle = item.optString("title").trim();
                    // h5_enabled is required. If it is missing, this throws after earlier items
                    // were saved, and setAllItemList is never reached.
                    itemDB.mH5Enable = item.getInt("h5_enabled") == 1;
                    itemDB.mRegular = item.optString("regular").trim();
                    itemDB.mArguments = item.optString("arguments").trim();

                    // Each item is saved at once and also collected, so setAllItemList gets only
                    // the saved items, in response order.
                    allItemList.add(itemDB);
                    itemDB.save();
                }
            }

            UrlManifestItem.setAllItemList(allItemList);
        }

        // Assigned last, only after the whole response parsed.
        BaseApp.bottomTabs = tabs;
        // True even when the white list or jump table was absent, as long as the tabs parsed.
        return true;
    }
}
