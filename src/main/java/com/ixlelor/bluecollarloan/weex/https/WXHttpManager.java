/*
 * Callers set url and requestListener on the task, then call sendRequest on the single shared
 * instance. The network work runs on the pool thread, and only the listener call is posted back. A
 * failed connection and a non-200 status both end in onError, with the task's response still
 * attached.
 */
package com.ixlelor.bluecollarloan.weex.https;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.network.NetThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a task's url on the network pool, fills task.response and reports on the UI thread.
 */
public class WXHttpManager {
    private static final WXHttpManager sInstance = new WXHttpManager();

    public static WXHttpManager getInstance() {
        return sInstance;
    }

    public void sendRequest(final WXHttpTask task) {
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WXHttpResponse response = new WXHttpResponse();
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
                    // Each timeout is 15000 ms. The read timeout applies to each blocked read, not
                    // to the whole download.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    response.code = conn.getResponseCode();
                    // Only status 200 counts as success. Other 2xx codes, redirects left
                    // unfollowed and error codes all report onError without reading the body.
                    if (response.code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        in.close();
                        response.data = out.toByteArray();
                        ok = true;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Assigned before posting, so a listener always finds a response object, even on
                // failure when data was never read.
                task.response = response;
                // ok is reassigned inside the try, so it is not effectively final. The inner
                // Runnable needs this final copy to read it.
                final boolean success = ok;
                BaseApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A task with no listener still downloads, and its result stays only in
                        // task.response.
                        if (task.requestListener == null) {
                            return;
                        }
                        if (success) {
                            task.requestListener.onSuccess(task);
                        } else {
                            task.requestListener.onError(task);
                        }
                    }
                });
            }
        });
    }
}
