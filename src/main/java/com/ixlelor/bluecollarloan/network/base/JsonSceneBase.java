/*
 * Runs a JSON request scene and feeds the reply to success or failed. deliverData first tries the
 * cache when mReadCacheFlag is set. Otherwise, for a PENDING scene, it makes up to two network
 * attempts through request. request returns 0 on success or a negative code: -1 for invalid JSON,
 * -7 for a timeout, -8 for any other exception, -9 for a non-success status, or the value httpInit
 * returns. resultStr and mUseCache record what was delivered and where it came from.
 * createResolver builds the parser type given to the constructor.
 */
package com.ixlelor.bluecollarloan.network.base;

import android.text.TextUtils;
import android.util.Log;

import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.cache.NetCache;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>json场景基类.可以使用这个对service层的场景生成类进项封装</p>
 */
public abstract class JsonSceneBase extends
        NetSceneBase<JSONObject>     {

    private static final String TAG = "JsonSceneBase";
    private static final String GZIP_ENCODING = "gzip";
    /**
     * createResolver instantiates this type with newInstance, so it needs an accessible
     * no-argument constructor.
     */
    protected Class<? extends JsonResolver> mResultTypeClazz;

    public JsonSceneBase(Class<? extends JsonResolver> resultClazz,boolean isPost){
        super(isPost);
        setResultType(resultClazz);
    }
    /**
     * Defaults to a POST request.
     */
    public JsonSceneBase(Class<? extends JsonResolver> resultClazz){
        this(resultClazz,true);
    }

    public void setResultType(Class<? extends JsonResolver> resultClazz){
        mResultTypeClazz = resultClazz;
    }

    @Override
    protected void deliverData(){
        //看看缓存里能不能获取，能就直接那个本地的进行返回
        if (mReadCacheFlag){
            // A non-empty cache entry that parses as JSON is delivered through success and ends
            // the call, whatever mStatus holds. A malformed entry falls through to the network.
            String cacheStr = NetCache.readCache(postData,mUseCacheType);
            if (!TextUtils.isEmpty(cacheStr)){
                try {
                    resultStr = cacheStr;
                    JSONObject cachedJo = new JSONObject(cacheStr);
                    mUseCache = true;   //缓存必满足条件才会指定为true必
                    success(cachedJo);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // The scene is marked RUNNING before the attempts, so a later call finds it no longer
        // PENDING and skips this block.
        if (mStatus == Status.PENDING) {
            mUseCache = false;
            mStatus = Status.RUNNING;
            // Makes at most two attempts and stops on 0 or once released. Only a second non-zero
            // result is reported. Example: -8 then 0 reports nothing, while -8 then -7 calls
            // failed(-7).
            for (int i = 0; i < 2; i++) {
                int requRet = request();
                if (requRet == 0 || isReleased)
                    break;
                if (i == 1) {
                    failed(requRet);
                }
            }
        }
    }

    private int request() {
        String resu = null;
        InputStream in = null;
        int ret = 0;
        ret = httpInit();
        if (ret != 0) {
            return ret;
        }
        BufferedReader br = null;
        try {
            // Request body data is written only for POST, and before connect.
            if (isPost) {
                httpPrepare();
            }
            mConnection.connect();
            mNetResult.statusCode = mConnection.getResponseCode();
            if (mNetResult.isSuccess()) {
                in = mConnection.getInputStream();
                if (GZIP_ENCODING.equals(mConnection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                StringBuffer sb = new StringBuffer();
                br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String tmp = "";
                // readLine drops line breaks, so a multi-line body is joined into one line.
                while ((tmp = br.readLine()) != null) {
                    sb.append(tmp);
                }
                resu = sb.toString();
                // A leading byte order mark would make JSONObject reject the text, so it is
                // stripped.
                if (null != resu && resu.startsWith("\uFEFF")) {
                    resu = resu.substring(1);
                }
            } else if (mNetResult.isTimeout()) {
                Log.e(TAG, "request-----> time out ! statusCode == 408!");
                // A 408 status is turned into a timeout so it shares the timeout handling below.
                throw new SocketTimeoutException();
            } else {
                Log.e("responseCode", "" + mNetResult.statusCode);
                ret = -9;
                return ret;
            }
        } catch (SocketTimeoutException exception) { // 超时重试
            // With mForceUseCacheWhenTimeout set, a cached reply can turn the timeout into a
            // result of 0.
            if (mForceUseCacheWhenTimeout){ //超时时获取缓存
                ret = getCacheWhenTimeout();
            }else{
                exception.printStackTrace();
                ret = -7;
            }
            return ret;
        } catch (Exception e1) {
            e1.printStackTrace();
            ret = -8;
            return ret;
        } finally {
            StreamUtils.close(br);
            StreamUtils.close(in);
        }
        // resultStr holds the raw text even when it turns out not to be valid JSON.
        resultStr = resu;
        try {
            // An empty body still returns 0 but never calls success.
            if (!TextUtils.isEmpty(resu)) {
                JSONObject jobj = new JSONObject(resu);
                success(jobj);
            }
            ret = 0;
        } catch (JSONException e1) {
            e1.printStackTrace();
            ret = -1;
        }

        return ret;
    }

    /**
     * 根据结果类型创建json解析器
     */
    protected final JsonResolver createResolver() {
        // Returns null when instantiation fails.
        JsonResolver resolver = null;
        try {
            resolver = mResultTypeClazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return resolver;
    }

    /**
     * 在超时时获取缓存的值，如果有就解析，没有就返回错误
     */
    private int getCacheWhenTimeout() {
        try {
            // Reads with USE_IF_EXIST whatever mUseCacheType is. A missing or unparsable entry
            // gives -7, the same code as a plain timeout.
            String cacheStr = NetCache.readCache(postData,UseCacheType.USE_IF_EXIST);
            if (!TextUtils.isEmpty(cacheStr)){
                resultStr = cacheStr;
                JSONObject cachedJo = new JSONObject(cacheStr);
                mUseCache = true;
                success(cachedJo);
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -7;
    }

}
