/*
 * Downloads a URL into a file and keeps a DownloadInfo row per URL so that an interrupted download
 * can resume. The constructor loads that row or builds a new one. deliverData runs once: it
 * connects, and when resume is on and the row names an existing local file, it asks only for the
 * missing bytes with a RANGE header. A 416 reply counts as already complete; 200 or 206 picks the
 * target file and streams the body in downloadToFile; any other code fails with -9. Only a full
 * copy reaches finishDownload, which may rename the file and marks the row at progress 100.
 */
package com.ixlelor.bluecollarloan.network.download;

import android.content.Context;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.db.DownloadInfo;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.tools.EncodingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class FileDownloadScene extends NetSceneBase<File> {

    private static final String baseDir = AppPreferences.DOWNLOAD_DIR;//下载目录
    protected DownloadInfo downloadInfo;//下载的信息数据
    protected boolean autoResume;//是否自动断点续传
    /**
     * True when DownloadInfo.getItem found a row for this URL.
     */
    protected boolean hasRecord;//否定有下载记录，下载完成  check到记录  确认文件名和 存储路径
    protected boolean useServerFileName;//服务端生成文件名
    protected File targetFile;// 根据downloadInfo  最终生成的文件
    /**
     * Taken from Content-Disposition, or else from the last URL segment; set on each deliverData
     * run.
     */
    protected String serverFileName;

    public FileDownloadScene(Context context, String url) {
        // Both resume and server naming default to on.
        this(context, url, true, true);
    }

    /**
     * @param autoResume      断点续传
     * @param useServerFileName 使用服务端文件名
     */
    public FileDownloadScene(Context context, String url, boolean autoResume, boolean useServerFileName) {
        super(false, DataType.FILE);
        downloadInfo = DownloadInfo.getItem(url);
        if (downloadInfo == null) {
            // With no row for this URL, a new one is built from the constructor flags and
            // hasRecord stays false.
            downloadInfo = new DownloadInfo(url, "", baseDir, 0, 0, autoResume, useServerFileName);
            hasRecord = false;
        } else {
            hasRecord = true;
        }
        this.useServerFileName = useServerFileName;
        this.autoResume = autoResume;
        this.mUrl = url;
        resolver = new FileResultResolver();
        setTimeOut(50000, false);
    }

    @Override
    protected void deliverData() {
        // The status check makes the body run once per scene; any later call does nothing.
        if (mStatus == Status.PENDING) {
            mStatus = Status.RUNNING;
            //httpinit
            int initResult = httpInit();
            // A non-zero httpInit result is passed straight on as the failure code.
            if (initResult != 0) {
                failed(initResult);
            } else {
                try {
                    //建立连接
                    long localFileLength = 0L;
                    //如果开启自动添加请求头
                    if (autoResume && !TextUtils.isEmpty(downloadInfo.fileName)) {
                        //获取下载历史记录
                        targetFile = new File(downloadInfo.fileSavePath + File.separator + downloadInfo.fileName);
                        if (targetFile.isFile() && targetFile.exists()) {
                            localFileLength = targetFile.length();
                        }
                        if (localFileLength > 0) {
                            // Example: a 3000-byte partial file sends "bytes=3000-", so the server
                            // returns only byte 3000 onward.
                            mConnection.addRequestProperty("RANGE", "bytes=" + localFileLength + "-");
                        }
                    }
                    mConnection.connect();

                    int code = mConnection.getResponseCode();
                    serverFileName = parseFileName(mConnection);
                    if (TextUtils.isEmpty(serverFileName)) {
                        // Fallback name: the URL is split on the file separator and the last part
                        // is kept, e.g. ".../files/app.apk" gives "app.apk". A URL with no
                        // separator leaves the name empty.
                        String[] tmp = mUrl.split(File.separator);
                        if (tmp.length > 1) {
                            serverFileName = tmp[tmp.length - 1];
                        }
                    }
                    //下载完成  转存到  文件名改成 相应   然后 finishDownload()
                    if (code == 416) {
                        if (callBack != null) {
                            updateProgress(localFileLength, localFileLength);
                        }
                        finishDownload();
                        success(targetFile);
                        return;
                    }
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                        // targetFile is already set only when resume was on and the row had a file
                        // name; otherwise it is chosen here under baseDir, from the stored name if
                        // a row exists, or else from the server or URL name.
                        if (targetFile == null || TextUtils.isEmpty(downloadInfo.fileName)) {
                            if (useServerFileName) {
                                //下载记录里面有文件名
                                if (hasRecord) {
                                    targetFile = new File(baseDir + File.separator + downloadInfo.fileName);
                                } else {
                                    String tmpName;
                                    if (!TextUtils.isEmpty(serverFileName)) {
                                        tmpName = serverFileName;
                                    } else {
                                        String[] tmp = mUrl.split(File.separator);
                                        tmpName = tmp[tmp.length - 1];
                                    }
                                    targetFile = new File(baseDir + File.separator + tmpName);
                                }
                            } else {
                                targetFile = new File(baseDir + File.separator + serverFileName);
                            }
                        }
                        success(downloadToFile());
                    } else {
                        // Any other status, e.g. 404 or 500, fails with -9.
                        failed(-9);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while connecting or reading the headers fails with -8.
                    failed(-8);
                }
            }
        }
    }

    /**
     * Appends to the existing file when the record allows resume and the server answers 206,
     * otherwise overwrites it; returns null when creating, writing or closing the file or reading
     * the body fails.
     */
    protected File downloadToFile() {
        boolean suc = true;
        try {
            // Folders and the empty file are made here only when the parent folder is missing too.
            // If only the file is missing, FileOutputStream creates it below.
            if (!targetFile.exists()) {
                //如果该目录不存在,则创建
                File dir = targetFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                    targetFile.createNewFile();
                }
            }
        } catch (IOException e) {
            suc = false;
            failed(-6);
        }
        if (!suc) {
            return null;
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        long loadedSize = 0;     //已下载值
        try {
            try {
                // Appending depends on the row's isAutoResume flag and a 206 reply, while RANGE
                // depended on the autoResume field. On 200 the file is rewritten from byte 0 even
                // if a partial copy exists.
                if (downloadInfo.isAutoResume && mConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    loadedSize = targetFile.length();
                    fos = new FileOutputStream(targetFile.getAbsolutePath(), true);//true表示追加方式
                } else {
                    fos = new FileOutputStream(targetFile.getAbsolutePath());
                }

                // On 206, Content-Length counts only the remaining bytes, so the local size is
                // added back: 3000 on disk plus 7000 sent gives 10000. An unknown length (-1)
                // gives loadedSize - 1.
                long totalsize = mConnection.getContentLength() + loadedSize;//总大小
                downloadInfo.fileLength = totalsize; //更新DownloadInfo的总大小

                if (totalsize == targetFile.length()) {
                    // success is reported here without returning, so the copy below still runs.
                    success(targetFile);
                }
                bis = new BufferedInputStream(mConnection.getInputStream());
                bos = new BufferedOutputStream(fos);

                if (callBack != null) {
                    //回调数据类型
                    boolean _isUpdate = updateProgress(loadedSize, totalsize);
                    // A false from updateProgress stops the copy and returns the partial file
                    // without finishDownload, so the row never reaches progress 100.
                    if (!_isUpdate) {
                        return targetFile;
                    }
                }

                byte[] buffer = new byte[4096];

                int len = 0;
                downloadInfo.fileName = targetFile.getName();
                // Saving the name before streaming lets a later run find the partial file and
                // resume it.
                downloadInfo.save();
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    loadedSize += len;
                    if (callBack != null) {
                        //回调数据类型
                        boolean _isUpdate = updateProgress(loadedSize, totalsize);
                        if (!_isUpdate) {
                            return targetFile;
                        }
                    }
                }
                bos.flush();
                if (callBack != null) {
                    //回调数据类型
                    updateProgress(loadedSize, totalsize);
                }
            } catch (Exception e) {
                // Any failure while opening, reading or writing reports -6 and returns null; the
                // finally block still closes the streams.
                failed(-6);
                return null;
            } finally {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    // Closing the buffered stream also closes fos, so fos is closed directly only
                    // when bos was never created.
                    bos.close();
                } else if (fos != null) {
                    fos.close();
                }
            }
            // Reached only after a complete copy and a clean close.
            finishDownload();
        } catch (IOException e) {
            // 关闭流失败
            failed(-6);
            return null;
        }
        return targetFile;
    }


    /**
     * 当下载完成后，对文件重命名
     * <p>
     * 1:有记录
     * 2:不使用服务端文件名
     * 3:本地已存在此文件名的文件
     * 4：服务文件名不为空
     * 5：服务端文件名 和本地文件不一样
     */
    private void finishDownload() {
        //有下载记录  不使用服务端文件名存储
        if (hasRecord && !useServerFileName && targetFile.exists() && !TextUtils.isEmpty(serverFileName) && !serverFileName.equals(targetFile.getName())) {
            //将文件重命名名服务端文件名
            File newFile = new File(targetFile.getParent(), serverFileName);
            // An existing file with the server name is deleted first so the rename can succeed; if
            // the rename still fails, targetFile keeps its old name.
            if (newFile.exists()) {
                newFile.delete();
            }
            targetFile = targetFile.renameTo(newFile) ? newFile : targetFile;
        }
        //更新下文件信息到数据库
        downloadInfo.progress = 100;
        // The final name and folder are saved so the next constructor for this URL finds the row
        // and this file.
        downloadInfo.fileName = targetFile.getName();
        downloadInfo.fileSavePath = targetFile.getParent();
        downloadInfo.save();
    }

    public static String parseFileName(HttpURLConnection urlConnection) {
        String fileName = null;
        if (urlConnection != null) {
            String temp = urlConnection.getHeaderField("Content-Disposition");
            if (!TextUtils.isEmpty(temp)) {
                // Spaces are removed and the header is split on ';', and the first part starting
                // with "filename=" supplies the name, e.g. "attachment; filename=app.apk" gives
                // "app.apk". A missing header gives null.
                String[] args = temp.replace(" ", "").split(";");
                for (String str : args) {
                    if (!TextUtils.isEmpty(str) && str.startsWith("filename=")) {
                        temp = str.substring(str.indexOf("=") + 1);
                        fileName = baseName(EncodingUtils.convert(temp, "UTF-8", temp.length()));
                        break;
                    }
                }
            }
        }
        return fileName;
    }

    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        // Backslashes become slashes and only the last path segment is kept, e.g.
        // "..\\dir\\app.apk" gives "app.apk"; "." or ".." gives null, so the name stays one
        // segment under the chosen folder.
        String base = new File(name.replace('\\', '/')).getName();
        if (base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }
}
