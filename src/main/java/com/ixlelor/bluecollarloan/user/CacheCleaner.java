/*
 * Deletes files from the app cache directory on an AsyncTask background thread. execute() calls
 * deleteMatching on BaseApp's cache dir, which walks every subdirectory recursively.
 */
package com.ixlelor.bluecollarloan.user;

import android.os.AsyncTask;

import com.ixlelor.bluecollarloan.base.BaseApp;

import java.io.File;

/**
 * 清除缓存类
 */
public class CacheCleaner extends AsyncTask<Void, Void, Void> {

    private String keyword;     // 清理关键字

    /**
     * 使用关键字@keyword来清理缓存
     * @param keyword
     */
    public CacheCleaner(String keyword) {
        this.keyword = keyword;
    }

    public CacheCleaner() {
        keyword = "";
    }

    @Override
    protected Void doInBackground(Void... query) {
        return clearCache(query);
    }

    protected Void clearCache(Void... voids) {
        this.deleteMatching(BaseApp.getInstance().getCacheDir());
        return null;
    }



    /**
     * 删除包含关键字@keyword的文件，并删除除"cache"以外的子目录
     */
   public  void deleteMatching(File file) {
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files.length != 0) {
                for (File f : files) {
                    // Removes a file when its name contains keyword, after opening its permissions
                    // to all users; keyword "session" removes "session_1.dat" but keeps "img.png".
                    if (f.isFile() && f.getName().contains(keyword)) {
                        f.setReadable(true, false);
                        f.setExecutable(true, false);
                        f.setWritable(true, false);
                        f.delete();
                    } else if (f.isDirectory()){
                        deleteMatching(f);
                        // Each directory is emptied first and then deleted unless it is named
                        // "cache". File.delete fails on a directory that still holds files, so
                        // such directories remain.
                        if (!f.getName().equals("cache")) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }
}
