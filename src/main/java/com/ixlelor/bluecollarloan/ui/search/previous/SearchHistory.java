/*
 * Keeps up to 10 recent search keywords, newest first, in a static LinkedList backed by
 * SharedPreferences keys "0" to "9". getHistory loads the cache lazily on first use, and
 * addKeyword changes only memory. save writes the list back and drops the cache, so the next
 * getHistory reloads from preferences; keywords added but never saved are lost.
 */
package com.ixlelor.bluecollarloan.ui.search.previous;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;

import java.util.LinkedList;

public class SearchHistory {

    private static SharedPreferences getPrefs() {
        return BaseApp.getInstance().getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    // 最大缓存数
    private static final int MAX = 10;

    // 搜索历史最大10条记录
    public static LinkedList<String> cache;

    public synchronized static LinkedList<String> getHistory() {
        if (null == cache) {
            SharedPreferences sp = getPrefs();
            cache = new LinkedList<>();
            for (int i = 0; i < MAX; i++) {
                // Keys are read in order, and loading stops at the first missing or blank entry,
                // so a gap ends the list.
                String key = sp.getString(i + "", null);
                if (null != key && key.trim().length() > 0) {
                    cache.addLast(key);
                } else {
                    break;
                }
            }
        }
        return cache;
    }

    /*添加关键词：
     1 去掉空值
     2 去掉重复（放第一位）
     3 超过最大值，删除最后后
     */
    public synchronized static void addKeyword(final String keyword) {
        // 舍弃空字符串
        if (keyword == null || keyword.trim().length() <= 0) {
            return;
        }

        LinkedList<String> history = getHistory();
        int size = history.size();
        // A repeat moves to the front and evicts nothing; for example, a full list of 10 that
        // already holds the keyword stays at 10.
        if (history.contains(keyword)) {
            history.remove(keyword);
        } else if (size >= MAX) {
            history.removeLast();
        }
        history.addFirst(keyword);
    }

    // 清空历史记录
    public static void clearAll() {
        // 清除内存缓存
        if (!ObjectUtil.isEmpty(cache)) {
            cache.clear();
        }
        // 清除本地缓存
        getPrefs().edit().clear().commit();
    }

    // 存入内容
    public static void save() {
        // Skipped when the cache is null or empty, leaving stored entries untouched.
        if (!ObjectUtil.isEmpty(cache)) {
            SharedPreferences.Editor editor = getPrefs().edit();
            int i = 0;
            while (i < cache.size()) {
                editor.putString(i + "", cache.get(i));
                i++;
            }
            editor.commit();
            // Dropping the cache makes the next getHistory reload from preferences; a list handed
            // out earlier, such as HistoryAdapter's, is no longer shared with it.
            cache = null;
        }
    }
}
