/*
 * Deletes the contents of the given directories on a background thread, then reports success or
 * failure to a listener on the main thread. run passes each directory to clearDirectory, and any
 * exception ends the walk and makes the result false. Each file is made readable, writable and
 * executable for all users before it is deleted. Emptied subdirectories are then removed, except
 * those named cache.
 */
package com.ixlelor.bluecollarloan.ui.settings;

import com.ixlelor.bluecollarloan.base.BaseApp;

import java.io.File;

/**
 * desc:清除缓存任务,使用线程实现
 */

public class CacheClearTask extends Thread {
    private CacheClearListener listener;
    /**
     * Directories handed in at construction; these top-level directories are emptied but never
     * deleted themselves.
     */
    private File[] files;

    public CacheClearTask(CacheClearListener listener, File... dirs) {
        this.listener = listener;
        this.files = dirs;
    }

    @Override
    public void run() {
        super.run();
        try {
            // A null entry or a plain file passes through clearDirectory's guard untouched, so it
            // does not fail the task.
            for (File file : files) {
                clearDirectory(file);
            }
            // Reached only if no directory threw; the boolean results of the delete calls are
            // never checked, so an undeletable file still counts as success.
            notifyResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(false);
        }
    }

    private void notifyResult(final boolean isPass) {
        // Posted to the main handler so the listener can update views; with a null listener the
        // result is dropped.
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(isPass);
                }
            }
        });
    }

    public interface CacheClearListener {
        void onResult(boolean isPass);
    }

    public void clearDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            //获取目录下的文件或文件
            File[] items = dir.listFiles();
            if (items.length == 0) {
                return;
            } else {
                File file;
                // Recursion goes depth-first, so a subdirectory is emptied before the attempt to
                // delete it.
                for (int i = 0, count = items.length; i < count; i++) {
                    file = items[i];
                    if (file.isFile()) {//是文件，直接删除
                        /** 赋予可读权限；执行；写入权限
                         * 第一个参数表示是否可读，
                         * 第二个参数为false时，权限应用到全体用户。
                         * */
                        file.setReadable(true, false);
                        file.setExecutable(true, false);
                        file.setWritable(true, false);
                        file.delete();
                    } else if (file.isDirectory()) {//是文件夹
                        clearDirectory(file);
                        String name = file.getName();
                        // A subdirectory named cache keeps its emptied directory entry; any other
                        // name is deleted once its contents are gone.
                        if (!name.equals("cache")) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
}
