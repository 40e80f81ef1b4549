/*
 * Empty defaults let a subclass override only one outcome; HttpUtil calls at most one per request.
 */
package com.sdk.net;

public class HttpRequestCallBack {

    public void onRequestSuccess(String data) {
    }

    public void onRequestError(String errorMsg) {
    }
}
