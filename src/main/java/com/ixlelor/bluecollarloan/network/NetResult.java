/*
 * Carries a request's HTTP status and transfer progress. isSuccess accepts 200 through 300
 * inclusive; isTimeout accepts only 408.
 */
package com.ixlelor.bluecollarloan.network;

import java.net.HttpURLConnection;

public class NetResult {
    public int statusCode;

    public long current;

    public long total;

    NetSceneBase scene;

    public boolean isSuccess(){
        return statusCode <= 300 && statusCode >= 200;
    }

    public boolean isTimeout(){
        return statusCode==HttpURLConnection.HTTP_CLIENT_TIMEOUT;
    }
}
