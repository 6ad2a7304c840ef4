/*
 * Wraps one ad server request: execute runs a ConnectionThread, waits for it, and routes its
 * events to a ResponseCallback. The response stream is handed to readStream, which this class
 * reads as text and which subclasses override to produce a bitmap or a file. When the thread
 * reports completion, onResponse picks the filled result and calls the matching onSuccess
 * overload, and errors go to onFail. The type parameter lets setCallback return the subclass type
 * for chained calls.
 */
package com.valriria.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valriria.c.HttpMethod;
import com.valriria.util.AdLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * 發出廣告請求與回應解析
 */
public class HttpRequest<I extends HttpRequest> {
    /**
     * Subclasses fill these in readStream. onResponse checks bitmap first, then file, then the
     * text result; a readStream that fills none of them has called onFail instead.
     */
    public String result = null;
    public Bitmap bitmap = null;
    public File file = null;
    public URL finalUrl;
    /**
     * Empty by default, so a GET still passes a non-null body to ConnectionThread.
     */
    private String body = "";
    private Context context;
    private HttpMethod method;
    private URL url;
    protected ResponseCallback responseCallback = null;

    /**
     * 建構請求
     *
     * @param method 行為模式，如Post或者是Get
     * @param url    請求網址
     */
    public HttpRequest(Context context, HttpMethod method, URL url) {
        this.context = context;
        this.method = method;
        this.url = url;
    }

    /**
     * 建構帶有資料的請求
     *
     * @param method 行為模式，如Post或者是Get
     * @param url    請求網址
     * @param body   POST時送出的資料
     */
    public HttpRequest(Context context, HttpMethod method, URL url, String body) {
        this.context = context;
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /**
     * 判斷設定回傳
     */
    protected boolean hasCallback() {
        return responseCallback != null;
    }

    /**
     * 設定回應聆聽方式
     *
     * @param response 回應聆聽
     * @return this
     */
    public I setCallback(ResponseCallback response) {
        responseCallback = response;
        // Unchecked cast; correct only when a subclass passes its own type as I, as ImageRequest
        // and FileDownloadRequest do.
        return (I) this;
    }

    /**
     * 建立連線執行緒並等待其完成
     */
    public void execute() {
        // The connectivity check runs only when a callback is set.
        if (hasCallback()) {
            if (!isConnected(context))
                responseCallback.onFail("context is not connectible");
        }
        ConnectionThread thread = new ConnectionThread(method, url, body);
        thread.setListener(new ConnectionThread.ConnectionListener() {
            /**
             * 取得回應後，將回應串流返回。給依據型式讀出
             */
            @Override
            public void onStream(InputStream in) {
                readStream(in);
            }

            /**
             * 取得廣告伺服器回應文字或代碼摘要傳出
             */
            @Override
            public void onResponse(int code, URL finalUrl) {
                HttpRequest.this.finalUrl = finalUrl;
                // A null finalUrl means no final response was reached; onError has told why.
                if (HttpRequest.this.finalUrl == null) {
                    return;
                } else
                    AdLog.log("Request", "Request success, final URL: " + HttpRequest.this.finalUrl.toString());

                if (!hasCallback())
                    return;
                if (bitmap != null) {
                    responseCallback.onSuccess(code, bitmap);
                } else if (file != null) {
                    responseCallback.onSuccess(code, file);
                } else if (result != null) {
                    responseCallback.onSuccess(code, result);
                }
            }

            @Override
            public void onError(String log) {
                if (hasCallback())
                    responseCallback.onFail(log);
            }
        });
        try {
            // join blocks the caller until the thread ends, so readStream has already run when
            // execute returns; onResponse and onError arrive later through the thread's Handler.
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 確認裝置可連線網路
     *
     * @param context 程式上下文
     * @return true -> 可連線
     */
    private boolean isConnected(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or any exception while asking, counts as not connected.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            // Ignore
        }
        return false;
    }

    /**
     * 串流解析
     *
     * @param in 回應請求位元串流
     */
    public void readStream(InputStream in) {
        // Uses the platform default charset and readLine, which drops line breaks: a body of
        // "a\nb" becomes "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            if (hasCallback())
                responseCallback.onFail(e.toString());
            e.printStackTrace();
        }
        // After a read error, result holds whatever text was read before it.
        result = sb.toString();
    }
}
