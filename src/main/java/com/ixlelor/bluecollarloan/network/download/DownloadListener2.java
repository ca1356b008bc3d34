/*
 * Adds download-start and byte-progress callbacks to the general network callback.
 */
package com.ixlelor.bluecollarloan.network.download;

import com.ixlelor.bluecollarloan.network.NetCallBack;

public interface DownloadListener2 extends NetCallBack{
    /** 下载开始**/
    public void onStart();
    /** 进度**/
    public void onProgress(long process, long total);
}
