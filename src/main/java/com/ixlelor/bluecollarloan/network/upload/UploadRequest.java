/*
 * Runs a file upload on a worker thread and hands the result back on the thread that built the
 * Handler. execute creates the Handler, stores the arguments, sets the callback and starts a
 * Thread whose run builds a FileUploader with this object as its JsonCallBack. That upload's
 * onSuccess or onFailed posts a message with what set to 0 or -1. handleMessage passes the message
 * to the NetCallBack and then drops the Handler.
 */
package com.ixlelor.bluecollarloan.network.upload;

import android.os.Handler;
import android.os.Message;

import com.ixlelor.bluecollarloan.network.JsonCallBack;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NormalJsonScene;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;

import org.json.JSONObject;

/**
 * 文件上传请求
 */
public class UploadRequest extends NormalJsonScene implements JsonCallBack {

    private Thread worker;
    private Handler handler;
    private String filePath;
    private String scene;
    private String[] files;
    private NetCallBack callback;
    private JsonResolver resolver;
    /**
     * 3 is the only value assigned, by prepare, and run uploads only when it holds.
     */
    private int state;


    public UploadRequest() {
        super(DomainResult.class);
    }

    @Override
    public void setCallBack(NetCallBack callBack) {
        this.callback = callBack;
    }

    private void prepare(String filePath, String scene, String...files){
        state = 3;
        this.filePath = filePath;
        this.scene = scene;
        this.files = files;
    }

    public void execute(NetCallBack callback,String filePath, String scene){
        // The Handler is created here with the current thread's Looper, so execute needs a Looper
        // thread, and that thread receives the callbacks.
        initHandler();
        prepare(filePath,scene,files);
        setCallBack(callback);
        start();
    }

    @Override
    public void run(){
        if (state == 3) {
            new FileUploader(this, filePath, scene, files);
        }
    }

    protected void start() {
        worker = new Thread(this);
        worker.start();
    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callback != null) {
                    if (msg.what == 0) {
                        callback.onSuccess((JsonResolver) msg.obj,UploadRequest.this);
                    } else {
                        // The fixed text replaces whatever message onFailed(String) received.
                        callback.onFailed(-1,"网络请求错误",UploadRequest.this);
                    }
                }
                // Removes any pending 0 and -1 messages and clears the Handler once a result has
                // been delivered.
                releaseHandler();
            }
        };
    }

    private void releaseHandler(){
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(-1);
            handler = null;
        }
    }


    @Override
    public void onSuccess(JSONObject jObj) {
        // The resolver is a DomainResult. If parse returns false, the thrown exception reaches the
        // catch-all in FileUploader, which calls onFailed, so the caller still gets a failure.
        resolver = createResolver();
        if (resolver.parse(jObj,getId())){

        }else{
            throw new IllegalStateException("Json 解析异常");
        }
        Message msg = Message.obtain();
        msg.what  = 0;
        // msg.obj carries the parsed resolver to handleMessage, which casts it back.
        msg.obj = resolver;
        handler.sendMessage(msg);
    }

    @Override
    public void onFailed(String e) {
        Message msg = Message.obtain();
        msg.what = -1;
        handler.sendMessage(msg);
    }

}
