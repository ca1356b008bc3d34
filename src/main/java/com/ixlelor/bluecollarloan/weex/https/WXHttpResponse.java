/*
 * Holds a numeric result code and the raw response body bytes.
 */
package com.ixlelor.bluecollarloan.weex.https;

public class WXHttpResponse {
    public int code;
    public byte[] data;
}
