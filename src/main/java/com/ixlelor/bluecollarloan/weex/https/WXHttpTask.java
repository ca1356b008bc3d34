/*
 * Pairs a request URL with its response and its completion listener.
 */
package com.ixlelor.bluecollarloan.weex.https;

public class WXHttpTask {
    public String url;
    public WXHttpResponse response;
    public WXRequestListener requestListener;
}
