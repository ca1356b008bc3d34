/*
 * Lists the cache modes that decide whether a request reads or writes the cache, with a read flag
 * and a write flag for each mode.
 */
package com.ixlelor.bluecollarloan.network.cache;

/**
 * Function: 缓存模式
 * <p/>
 * 使用缓存时，会根据缓存模式来决定针对某个请求：
 * 是否读取缓存，是否写入缓存。
 */
public enum UseCacheType {
    /**
     * 根据网络状态和缓存时间，自动选择读取缓存或不读。
     */
    AUTO(true, true),

    /**
     * 不使用缓存
     */
    DO_NOT(false, false),
    /**
     * 如果有缓存可用，则使用缓存，否则使用请求网络
     */
    USE_IF_EXIST(true, true),

    /**
     * 版本号未变化时使用缓存
     */
    USE_BY_VERSION(true, true),


    ;

    private boolean mReadCacheFlag;
    private boolean mWriteCacheFlag;

    private UseCacheType(boolean readCacheFlag, boolean writeCacheFlag) {
        mReadCacheFlag = readCacheFlag;
        mWriteCacheFlag = writeCacheFlag;
    }

    public boolean getReadCacheFlag() {
        return mReadCacheFlag;
    }

    public boolean getWriteCacheFlag() {
        return mWriteCacheFlag;
    }
}
