/*
 * Receives a finished task through either a success or an error callback.
 */
package com.ixlelor.bluecollarloan.weex.https;

public interface WXRequestListener {
    void onSuccess(WXHttpTask wxHttpTask);
    void onError(WXHttpTask wxHttpTask);
}
