/*
 * Stores one file download as an ORMLite row, with its url, file name, save folder, length,
 * percentage progress and resume and rename flags. Each instance saves, updates and removes itself
 * through the DAO taken from DatabaseHelper, and getItem finds a row by its url, which the table
 * keeps unique. save falls back to update when an insert fails, copying the stored row's id so
 * that the update hits that row. isDownload checks the stored row against the file on disk to
 * decide whether a download finished.
 */
package com.ixlelor.bluecollarloan.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "downloadInfo")
public class DownloadInfo implements Serializable {
    public static final long serialVersionUID = -5683263669918171030L;
    /**
     * 主键ID，唯一标识
     */
    @DatabaseField(generatedId = true, canBeNull = true)
    public long id;

    /**
     * 下载地址
     */

    @DatabaseField(unique = true, canBeNull = true)
    public String downloadUrl;

    /**
     * 下载下来的文件名称
     */
    @DatabaseField(canBeNull = true)
    public String fileName;

    /**
     * 下载下来的文件保存的位置
     */

    @DatabaseField(canBeNull = true)
    public String fileSavePath;

    /**
     * 当前文件的大小
     */

    @DatabaseField(canBeNull = true)
    public long fileLength;

    /**
     * 当前文件下载进度，是百分比
     */

    @DatabaseField(canBeNull = true)
    public long progress;

    /**
     * 是否支持断点续传，true，为支持断点续传
     */
    @DatabaseField(canBeNull = true)
    public boolean isAutoResume;

    /**
     * 下载文件的时候当出现文件同名的时候 是否自动生成新的文件名字
     */
    @DatabaseField
    public boolean isAutoRename;

    /**
     * 记录当前下载信息
     */
    @DatabaseField(canBeNull = true)
    public String info;

    public DownloadInfo() {

    }

    /**
     * Note the argument order: progress comes before fileLength, and both go to setInfo unchanged.
     */
    public DownloadInfo(String downloadUrl, String fileName, String fileSavePath,
                        long progress, long fileLength, boolean autoResume, boolean autoRename) {
        setInfo(downloadUrl, fileName, fileSavePath, progress, fileLength, autoResume, autoRename);
    }

    public void setInfo(String downloadUrl, String fileName, String fileSavePath,
                        long progress, long fileLength, boolean autoResume, boolean autoRename) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.fileSavePath = fileSavePath;
        this.progress = progress;
        this.fileLength = fileLength;
        this.isAutoResume = autoResume;
        this.isAutoRename = autoRename;
    }

    /**
     * Tries an insert first. If the insert fails, for example because the url already has a row,
     * it takes that row's id and returns the result of update instead.
     */
    public boolean save() {
        try {
            DatabaseHelper.getHelper().getDownLoadInfoDao().create(DownloadInfo.this);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            // If no row has this url, id keeps its current value, and update succeeds only if a
            // row with that id already exists.
            DownloadInfo stored = getItem(downloadUrl);
            if (stored != null) {
                id = stored.id;
            }
            return update();
        }
    }

    public boolean update() {
        try {
            // Rows are matched by id; the result is true only when exactly one row changed, and an
            // SQL error gives false without logging.
            return DatabaseHelper.getHelper().getDownLoadInfoDao().update(DownloadInfo.this) == 1;
        } catch (SQLException e) {
        }

        return false;
    }

    public boolean remove() {
        try {
            // Deletes by id; the affected-row count is ignored, so the result is true even when no
            // row matched.
            getDao().delete(this);
            return true;
        } catch (SQLException e) {
        }

        return false;
    }

    public boolean exist() {
        return getItem(this.downloadUrl) != null;
    }


    /**
     * Keeps its own copy of the DAO that DatabaseHelper already caches; getDao fills it on first
     * use.
     */
    private static Dao<DownloadInfo, Integer> dao;


    public synchronized static Dao<DownloadInfo, Integer> getDao() throws SQLException {
        if (dao == null) {
            dao = DatabaseHelper.getHelper().getDownLoadInfoDao();
        }
        return dao;
    }


    public static DownloadInfo getItem(String downloadUrl) {
        try {
            // The column name must match the field name. Since url is unique, at most one row is
            // expected, and the first is taken.
            List<DownloadInfo> list = getDao().queryForEq("downloadUrl", downloadUrl);
            return list.size() > 0 ? list.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    public String getFileAbsolutePath() {
        // Joins folder and name with the platform separator, so "/sdcard/dl" and "a.apk" give
        // "/sdcard/dl/a.apk".
        return fileSavePath + File.separator + fileName;
    }


    public static boolean isDownload(Context context, String downloadUrl){

        DownloadInfo info = getItem(downloadUrl);
        if(info != null){
            File file = new File(info.getFileAbsolutePath());
            // All three must hold. For example, with fileLength 2048 and a 2048-byte file on disk,
            // progress 99 still gives false.
            if(file.exists() && file.length() == info.fileLength && info.progress == 100){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

}
