/*
 * Callbacks the list uses to get its status row, skip loads while a request runs, and ask for more
 * data.
 */
package com.ixlelor.bluecollarloan.view.recyclerview;

import android.support.annotation.NonNull;

public interface OnLoadMoreListener {
    @NonNull
    LoadMoreItem getLoadMoreItem();

    boolean isOnRequestData();

    void onLoadMore();

    /**
     * 当加载失败点击加载的回调
     */
    void onLoadMoreItemClickWhenFail();

}
