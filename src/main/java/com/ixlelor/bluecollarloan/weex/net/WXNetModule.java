/*
 * Exposes one JS-callable method that runs one or more network scenes named in a comma-separated
 * string, configured from an optional JSON options string. Each outcome reaches JS as a string map
 * through a callback that is kept alive, so it can fire more than once. A successful result taken
 * from cache starts a second request with caching disabled, so JS may get a cached result and then
 * a fresh one, each tagged by isUseCache.
 */
package com.ixlelor.bluecollarloan.weex.net;

import android.text.TextUtils;

import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.JsonResolver;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXNetModule extends WXModule {

    /**
     * The annotation runs this method on the UI thread.
     */
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void doScene(final JSCallback callback, String sceneNames, String params) {
        // With no scene names, this returns before any request is made, and the callback is never
        // invoked.
        if (TextUtils.isEmpty(sceneNames)) {
            return;
        }
        // The parts go to doScene as varargs: "a,b" becomes ["a","b"], and a single name becomes a
        // one-element array.
        final String[] sceneArray = sceneNames.split(",");
        NormalJsonScene normalJsonScene = new NormalJsonScene(JsonResolver.class);
        // Options are optional, and with no options the scene keeps its own defaults.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject.has("timeOut")) {
                    // The 16000 fallback applies only when a timeOut key exists but its value is
                    // not a number.
                    int timeOut = jsonObject.optInt("timeOut", 16000);
                    boolean timeOutCache = jsonObject.optBoolean("timeOutUseCache", false);
                    normalJsonScene.setTimeOut(timeOut, timeOutCache);
                }
                // When the key is missing, "DO_NOT" is used, and an unknown name makes valueOf
                // throw. The catch below then drops the remaining settings, while any timeout
                // already applied stays set.
                UseCacheType useCacheType = UseCacheType.valueOf(jsonObject.optString("useCacheType", "DO_NOT"));
                normalJsonScene.setUseCacheType(useCacheType);
                boolean writeCacheFlag = jsonObject.optBoolean("writeCache", false);
                normalJsonScene.setWriteCacheFlag(writeCacheFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        normalJsonScene.doScene(new NetCallBack() {
            @Override
            public void onFailed(int resultCode, String resultInfo, NetSceneBase scene) {
                Map<String, Object> map = new HashMap<>(2);
                // The numeric code is sent as a string, matching the "0" used on success.
                map.put("resultCode", String.valueOf(resultCode));
                map.put("resultInfo", resultInfo);
                if (callback != null) {
                    callback.invokeAndKeepAlive(map);
                }
            }

            @Override
            public void onSuccess(com.ixlelor.bluecollarloan.network.base.JsonResolver resolver, NetSceneBase scene) {
                // The skipSession flag is treated as the marker for a cached result and is also
                // reported as isUseCache.
                if (resolver.skipSession) {
                    //结果来自缓存时，再不走缓存请求一次
                    retryWithoutCache();
                }
                Map<String, Object> map = new HashMap<>(3);
                map.put("resultCode", "0");
                map.put("resultInfo", ((JsonResolver) resolver).getData().toString());
                // The flag is sent as the string "true" or "false".
                map.put("isUseCache", String.valueOf(resolver.skipSession));
                if (callback != null) {
                    callback.invokeAndKeepAlive(map);
                }
            }

            private void retryWithoutCache() {
                NormalJsonScene normalJsonScene = new NormalJsonScene(JsonResolver.class);
                // The retry is built only from the options string, so with empty options no fresh
                // request is made after a cached hit.
                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        if (jsonObject.has("timeOut")) {
                            int timeOut = jsonObject.optInt("timeOut", 16000);
                            boolean timeOutCache = jsonObject.optBoolean("timeOutUseCache", false);
                            normalJsonScene.setTimeOut(timeOut, timeOutCache);
                        }
                        // The cache type is forced to DO_NOT whatever the caller asked for, so
                        // this request cannot be answered from cache again.
                        normalJsonScene.setUseCacheType(UseCacheType.DO_NOT);
                        boolean writeCacheFlag = jsonObject.optBoolean("writeCache", false);
                        normalJsonScene.setWriteCacheFlag(writeCacheFlag);
                        normalJsonScene.doScene(new NetCallBack() {
                            @Override
                            public void onFailed(int resultCode, String resultInfo, NetSceneBase scene) {
                                Map<String, Object> map = new HashMap<>(2);
                                map.put("resultCode", String.valueOf(resultCode));
                                map.put("resultInfo", resultInfo);
                                if (callback != null) {
                                    callback.invokeAndKeepAlive(map);
                                }
                            }

                            @Override
                            public void onSuccess(com.ixlelor.bluecollarloan.network.base.JsonResolver resolver, NetSceneBase scene) {
                                Map<String, Object> map = new HashMap<>(3);
                                map.put("resultCode", "0");
                                map.put("resultInfo", ((JsonResolver) resolver).getData().toString());
                                map.put("isUseCache", String.valueOf(resolver.skipSession));
                                if (callback != null) {
                                    // Unlike every other path, the final fresh result uses invoke
                                    // rather than invokeAndKeepAlive.
                                    callback.invoke(map);
                                }
                            }
                        }, sceneArray);
                    } catch (Exception e) {
                        // A parse failure here means no retry is sent and JS receives nothing
                        // beyond the cached result.
                        e.printStackTrace();
                    }
                }
            }
        }, sceneArray);
    }
}
