/*
 * Keeps response strings for JSON-encoded requests in two layers: an LruCache of up to 10 entries,
 * and deflate-compressed files under CACHE_DIR named by buildCacheKey. When the class loads, the
 * static block fills memory from the 10 most recently modified files on a NetThreadPool thread.
 * readCache uses the UseCacheType to decide whether the file may be served, then goes through
 * readFile, which checks memory before disk. saveCache writes both layers under the same key, and
 * USE_BY_VERSION also updates the version map held by VersionCodeStore.
 */
package com.ixlelor.bluecollarloan.network.cache;

import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.config.VersionCodeStore;
import com.ixlelor.bluecollarloan.network.DeflateFiles;
import com.ixlelor.bluecollarloan.network.NetThreadPool;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;
import com.ixlelor.bluecollarloan.tools.MD5;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:网络缓存
 */
public class NetCache {
    private static final String TAG = NetCache.class.getName();

    /**
     * 存放缓存的目录
     */
    public static final String CACHE_DIR = BaseApp.getInstance().getCacheDir() +
            File.separator + "net" + File.separator;

    /**
     * 内存中的缓存
     */
    private static final LruCache<String, String> memoryCache = new LruCache<>(10);
    private static String versionCodeConfig="VersionCodeConfig";

    static {
        // This runs in the background on NetThreadPool, so early readFile calls can miss memory
        // and fall back to disk.
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(CACHE_DIR);
                File[] cacheFiles = dir.listFiles();
                if (null == cacheFiles || cacheFiles.length == 0)
                    return;

                //根据最近一次修改时间降序排序
                Arrays.sort(cacheFiles, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareFiles((File) obj1, (File) obj2);
                    }

                    public int compareFiles(File file1, File file2) {
                        // Arguments are reversed so the newest file sorts first, e.g. times 200
                        // and 100 give order 200, 100.
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });

                int min = Math.min(cacheFiles.length, 10);
                // 将最近修改的10个缓存文件读入内存中
                for (int i = 0; i < min; i++) {
                    File cacheFile = cacheFiles[i];
                    String key = cacheFile.getName();
                    // Entries with an empty name or an unreadable body are skipped, not stored as
                    // empty strings.
                    String value = DeflateFiles.readDeflatedString(cacheFile);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        memoryCache.put(key, value);
                    }
                }
            }
        });
    }

    /**
     * 根据URL(请求参数)从缓存中返回数据
     *
     * @param url            URL
     * @param useCacheType   使用缓存的模式,不能为空
     * @return 当缓存可以使用时, 返回不为空就是字符串
     */
    public static String readCache(String url, UseCacheType useCacheType) {
        String result = null;
        if (null == url || null == useCacheType) {
            return null;
        }

        // The same key derivation as saveCache, so a read finds whatever was saved for an equal
        // controller and data pair.
        File cacheFile = getCacheFile(url);
        if (!cacheFile.exists() || !cacheFile.isFile()) {
            return null;//缓存不存在
        }

        // Despite its name this is the file's age in milliseconds, later compared against the
        // freshness windows.
        long expiredTime = System.currentTimeMillis() -
                cacheFile.lastModified();

        Log.d(TAG, cacheFile.getAbsolutePath() + " expiredTime:"
                + (expiredTime / 60000) + "min");

        if (useCacheType == UseCacheType.AUTO) {
            // The wifi and mobile clauses cap the age: on wifi a file 240000 ms old passes and one
            // 360000 ms old fails, and on mobile data the limit is 3600000 ms.
            if ((!DeviceUtil.isNetworkAvailable() || expiredTime >= 0L)
                    && (!DeviceUtil.isWifiNetwork()//wifi网络下缓存5分钟内有效
                    || expiredTime <= 300000L)
                    && (!DeviceUtil.isMobileNetwork()//手机网络下缓存60分钟内有效
                    || expiredTime <= 3600000L)) {
                result = readFile(cacheFile);
            }
        }
        // 如果配置了使用缓存
        else if (useCacheType == UseCacheType.USE_IF_EXIST) {
            result = readFile(cacheFile);
        }else if(useCacheType == UseCacheType.USE_BY_VERSION) {
            // Requests whose JSON lacks data.action end here with null, so the network is used
            // instead.
            String action;
            try {
                action = getAction(url);
            } catch (JSONException e) {
                return result;
            }
            // This call has side effects: on a version mismatch it records the new version, so the
            // next request for this action hits the cache.
            boolean versionChanged = checkVersionChanged(action);
            if (!versionChanged ) {
                result = readFile(cacheFile);

            }
        }
        return result;
    }

    private static String getAction(String url) throws JSONException {
        JSONObject jsonObject = new JSONObject(url);
        JSONObject data = jsonObject.getJSONObject("data");
        String action=data.getString("action");
        return action;
    }


    private static boolean checkVersionChanged(String action)  {
        // The default true means any parse failure below is treated as changed, so the cache is
        // skipped.
        boolean versionChange = true;
        try {
            VersionCodeStore versionCodeStore = VersionCodeStore.getInstance();
            String versionCode = versionCodeStore.getVersionCode();
            JSONObject jsonObject = new JSONObject(versionCode);
            Log.e("asdfad","request____"+versionCode);
            String cachedVersionCode=versionCodeStore.getCachedVersionCode();
            Log.e("asdfad","cacheFile____"+cachedVersionCode);
            // On the first run the whole current map is stored and true is returned, so the first
            // request per session misses the cache.
            if (TextUtils.isEmpty(cachedVersionCode)) {
                versionCodeStore.setCachedVersionCode(versionCode);
                Log.e("asdfad","changeVersionCode____"+versionCode);

            } else {
                JSONObject cachedVersionCodeJson = new JSONObject(cachedVersionCode);
                String reqeustItem = jsonObject.optString(action);
                String cacheItem = cachedVersionCodeJson.optString(action);
                // Only an equal, non-empty entry for this action counts as unchanged, e.g. cached
                // "3" and current "3".
                if (!TextUtils.isEmpty(cacheItem)&& cacheItem.equals(reqeustItem)) {
                    versionChange = false;
                } else {
                    cachedVersionCodeJson.put(action, reqeustItem);
                    versionCodeStore.setCachedVersionCode(cachedVersionCodeJson.toString());
                    versionChange = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return versionChange;
    }

    /**
     * 读取缓存文件
     *
     * @param cacheFile 缓存文件
     * @return 为空代表缓存文件读取失败
     */
    public static String readFile(File cacheFile) {
        String cachedData = memoryCache.get(cacheFile.getName());
        // A disk hit is returned but not put into memoryCache, so memory only gains entries
        // through saveCache and the start-up preload.
        if (TextUtils.isEmpty(cachedData)) {
            return DeflateFiles.readDeflatedString(cacheFile);
        }
        return cachedData;
    }

    public static File getCacheFile(String url) {
        File cacheFile = new File(CACHE_DIR + buildCacheKey(url));
        if (!cacheFile.getParentFile().exists()) {
            // mkdir creates one level only, which is enough while the app cache directory already
            // exists.
            cacheFile.getParentFile().mkdir();
        }
        return cacheFile;
    }

    /**
     * 存储缓存
     *
     * @param data 网络获取的数据
     * @param url  请求URL
     */
    public static void saveCache(String data, String url) {
        File cacheFile = getCacheFile(url);

        // Memory is updated before disk so that readFile sees the new data right away; data must
        // not be null, because LruCache rejects null values.
        memoryCache.put(cacheFile.getName(), data);
        //将数据压缩存储以减少空间占用
        DeflateFiles.writeDeflated(cacheFile, data);
    }

    /**
     * 将url组装成文件名
     *
     * @param url 网络连接
     * @return 文件名
     */
    public static String buildCacheKey(String url) {
        String cacheKey = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                // The url argument is the JSON request body, not a URL, so only system.controller
                // and the raw data string decide the key.
                JSONObject jsonObject = new JSONObject(url);
                JSONObject system = jsonObject.getJSONObject("system");
                String controller = system.getString("controller");
                String data = jsonObject.getString("data");
                url = controller + data;
                // Punctuation such as braces, quotes, slashes, colons, commas, '?', '&' and '='
                // becomes '+'. The next line then removes every '+', so keys depend only on the
                // remaining characters.
                url = url.replaceAll(
                        "[" + "{" + "}" + "\"" + "/" + "[" + "/" + "]" + "." + ":" + "/" + "," + "%" + "?" + "&" + "=" +
                                "]",
                        "+");
                url = url.replaceAll("[+]+", "");
                cacheKey = MD5.getMessageDigest(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cacheKey;
    }
}
