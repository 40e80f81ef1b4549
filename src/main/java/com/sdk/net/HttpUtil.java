/*
 * Runs each GET request on its own thread, adding params as query parameters, then posts a single
 * outcome to the main thread: the body on HTTP 200, otherwise an error text.
 */
package com.sdk.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

public class HttpUtil {

    private static HttpUtil sInstance;

    /**
     * context is ignored; one instance serves the whole process.
     */
    public static HttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    // 子线程请求，结果回到主线程
    public void get(String url, Map<String, String> params, HttpRequestCallBack callBack) {
        // The thread name is what the test waits on before it checks results.
        new Thread(() -> {
            Runnable result;
            try {
                Uri.Builder uri = Uri.parse(url).buildUpon();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // appendQueryParameter percent-encodes keys and values, so a value containing
                    // & or spaces stays one parameter.
                    uri.appendQueryParameter(e.getKey(), e.getValue());
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                    // The \\A delimiter makes next() return the whole stream; an empty body gives
                    // "" instead.
                    String body = in.hasNext() ? in.next() : "";
                    result = () -> callBack.onRequestSuccess(body);
                } else {
                    result = () -> callBack.onRequestError("HTTP " + code);
                }
            } catch (IOException e) {
                result = () -> callBack.onRequestError(e.toString());
            }
            // Callbacks therefore run on the main thread and may touch views.
            new Handler(Looper.getMainLooper()).post(result);
        }, "HttpUtil").start();
    }
}
