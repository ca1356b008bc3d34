/*
 * Sends one file as a multipart POST to the upload URL and reports through a JsonCallBack. The
 * constructor runs the whole upload synchronously, blocking the calling thread until the reply is
 * read or an error occurs. The body is a single part: the boundary line and part header, the raw
 * file bytes in 1024-byte chunks, then the closing boundary. A 200 reply with a non-empty body is
 * parsed and passed to onSuccess. Failures call onFailed with a short message.
 */
package com.ixlelor.bluecollarloan.network.upload;

import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.UrlConfig;
import com.ixlelor.bluecollarloan.network.JsonCallBack;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 上传文件
 */
public class FileUploader{

    String tag = "UploadUtils";
    JsonCallBack callback;

    //upload为核心方法
    public FileUploader(JsonCallBack callBack, String filePath, String scene, String...files) {
        callback = callBack;
        upload(filePath, scene, files);
    }

    public void upload(String filePath, String scene, String...files){
        try {
            // scene goes into the query string as given, without URL encoding.
            URL url = new URL(UrlConfig.uploadUrl + "?output_type=" + "json"
                    + "&type=file&scenes="+scene);

            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection)url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                // If the connection cannot be opened, the upload reports "io错误" and stops.
                this.callback.onFailed("io错误");
                return;
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            //两套延迟时间
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);

            //缓存关闭
            conn.setUseCaches(false);

            File file = new File(filePath);
            //表单
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary="+ "boundary+WEZXGULYWESXIPUURWZXVMB");
            conn.setRequestProperty("filename", file.getName());
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset","UTF-8");
            conn.setRequestMethod("POST");

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuilder sb = new StringBuilder();
            sb.append("--");
            sb.append("boundary+WEZXGULYWESXIPUURWZXVMB");
            sb.append("\r\n");
            // The part is named filename, and the reported file name gets .txt appended, so a.jpg
            // is sent as a.jpg.txt.
            sb.append("Content-Disposition: form-data; " +
                    "name=\"" + "filename" + "\";"+ "filename" + "=\"" +
                    file.getName() + ".txt"+"\"" + "\r\n");
            // The blank line ends the part headers, and the file bytes follow directly.
            sb.append("\r\n");
            out.writeBytes(sb.toString());


            //读入文件
            InputStream is = new FileInputStream(filePath);

            byte[] bytes = new byte[1024];
            int len ;
            // read returns -1 at end of file. Only len bytes of each chunk are written, so a short
            // last chunk is sent without padding.
            while ((len = is.read(bytes))!=-1){
                out.write(bytes,0,len);
            }

            StringBuilder sb2 = new StringBuilder();
            // The closing boundary needs the leading CRLF and the trailing -- to end the body.
            sb2.append("\r\n");
            sb2.append("--");
            sb2.append("boundary+WEZXGULYWESXIPUURWZXVMB");
            sb2.append("--");
            sb2.append("\r\n");
            out.writeBytes(sb2.toString());
            is.close();
            out.flush();
            conn.connect();
            int code = conn.getResponseCode();
            // A status of 400 or above makes getInputStream throw, which ends in onFailed("错误").
            InputStream in = conn.getInputStream();

            StringBuffer bs = new StringBuffer();
            BufferedReader bf = new BufferedReader(new InputStreamReader(in,
                    "UTF-8"));
            String tmp = "";
            while ((tmp = bf.readLine())!=null){
                bs.append(tmp);
            }
            String resu = bs.toString();
            // A leading byte order mark is removed so the JSONObject constructor accepts the text.
            if (null != resu && resu.startsWith("\uFEFF")) {
                resu = resu.substring(1);
            }
            // Only a 200 with a non-empty body calls onSuccess. Other 2xx codes or an empty body
            // call onFailed("错误").
            if (code == HttpURLConnection.HTTP_OK){
                if (!TextUtils.isEmpty(resu)) {
                    JSONObject jobj = new JSONObject(resu);
                    this.callback.onSuccess(jobj);
                    return;
                }
            }
            this.callback.onFailed("错误");

        } catch (ProtocolException e) {
            e.printStackTrace();
            this.callback.onFailed("协议错误");
        } catch (Exception e) {
            // Any other failure, such as an unreadable file or invalid JSON, reports "错误".
            e.printStackTrace();
            this.callback.onFailed("错误");
        }

    }


}
