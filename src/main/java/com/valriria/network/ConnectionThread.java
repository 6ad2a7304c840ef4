/*
 * Performs one HTTP request on a worker thread, upgrading every URL to https and following
 * redirects by hand. run loops: rewrite the URL, open and connect, send the POST body, and on a
 * 301, 302, 303 or 307 reply take the Location header and go again. Any other status ends the
 * loop, and its body stream goes straight to the listener's onStream on the worker thread. Errors
 * and completion are posted to a Handler, so onError and onResponse run on the looper of the
 * thread that created this object, after the stream has been read and closed.
 */
package com.valriria.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valriria.c.HttpMethod;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 以執行緒執行http請求，並跟隨重新導向
 */
public class ConnectionThread extends Thread {

    private HttpMethod method;
    private URL url;
    private String body;
    /**
     * Milliseconds, used as both the connect and the read timeout on every hop, so a chain of
     * redirects can take longer than ten seconds in total.
     */
    private int timeout = 10000;
    /**
     * Stays null unless a final response was reached; HttpRequest uses that to tell success from
     * failure.
     */
    private URL finalUrl = null;
    private int responseCode;
    private HttpsURLConnection connection;
    private DataOutputStream outputStream;
    private InputStream inputStream;
    private ConnectionListener listener = null;

    /**
     * Created with no looper argument, so it binds to the creating thread's looper; constructing
     * this class on a thread without a looper throws.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0 -> error
                case 0:
                    if (hasListener())
                        listener.onError(msg.obj.toString());
                    break;
                // 1 -> finished
                case 1:
                    if (hasListener())
                        listener.onResponse(responseCode, finalUrl);
                    break;
            }
        }
    };

    /**
     * 建構請求
     *
     * @param method GET/POST模式
     * @param url    請求廣告伺服器之查詢網址
     * @param body   POST時送出的資料
     */
    public ConnectionThread(HttpMethod method, URL url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /**
     * 以執行緒方式開啟http請求連線
     */
    @Override
    public void run() {
        try {
            URL redirectUrl = url;
            while (true) {
                // The upgrade must come before openConnection, whose cast to HttpsURLConnection
                // needs an https URL. It is redone on each hop, so an http redirect target is
                // upgraded too.
                redirectUrl = toHttps(redirectUrl);
                connection = openConnection(redirectUrl);
                // Automatic redirects are off so that each hop passes through toHttps and is
                // logged.
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                if (method == HttpMethod.POST) {
                    outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.write(body.getBytes("UTF-8"));
                }
                // This local shadows the field; the field is set only for the final, non-redirect
                // response.
                int responseCode = connection.getResponseCode();
                if (isRedirect(responseCode)) {
                    // A reply without a Location header makes new URL throw, which ends the loop
                    // through the catch block.
                    redirectUrl = new URL(connection.getHeaderField("Location"));
                    connection.disconnect();
                    Log.i(ConnectionThread.class.getSimpleName(), "Redirect to URL: " + redirectUrl.toString());
                } else {
                    this.responseCode = responseCode;
                    inputStream = getResponseStream(connection);
                    // The stream is read inside onStream before the finally block closes it, so
                    // listeners must consume it there and not keep it.
                    listener.onStream(inputStream);
                    finalUrl = new URL(redirectUrl.toExternalForm());
                    break;
                }
            }
        } catch (Exception e) {
            // The error text is posted, and the completion message below is still sent afterwards,
            // with finalUrl null.
            Message m = new Message();
            m.what = 0;
            m.obj = e.toString();
            handler.sendMessage(m);
            e.printStackTrace();
        } finally {
            closeQuietly(connection, outputStream, inputStream);
        }

        // Sent after both success and failure; after a failure finalUrl is null.
        handler.sendEmptyMessage(1);

    }

    /**
     * 產生請求連線
     *
     * @param url 請求網址
     * @return 尚未連線的元件
     * @throws IOException
     */
    private HttpsURLConnection openConnection(URL url) throws IOException {
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod(method.toString());
        if (method == HttpMethod.POST) {
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(body.getBytes("UTF-8").length));
        }

        return urlConnection;
    }

    /**
     * http 連線狀態聆聽者
     */
    public interface ConnectionListener {
        void onStream(InputStream in);

        void onError(String log);

        void onResponse(int code, URL finalUrl);
    }

    /**
     * 設定請求網路行為聆聽者
     *
     * @param listener 聆聽者
     */
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * 關閉連線與內在串流
     */
    private void closeQuietly(HttpsURLConnection connection, DataOutputStream outputStream, InputStream inputStream) {
        try {
            if (connection != null) {
                connection.disconnect();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            if (hasListener())
                listener.onError(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 由連線取出內在串流
     *
     * @param connection 正在連線中元件
     * @return 傳回內在串流
     */
    private InputStream getResponseStream(HttpsURLConnection connection) {
        InputStream in = null;
        try {
            int responseCode = connection.getResponseCode();
            // Any 2xx status reads the normal body. Other statuses read the error stream, which
            // may be null when the server sent no body.
            if (200 <= responseCode && responseCode <= 299) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }
        } catch (IOException e) {
            if (hasListener())
                listener.onError(e.toString());
            e.printStackTrace();
        }
        return in;
    }

    private boolean hasListener() {
        return listener != null;
    }

    /**
     * 確認使用SSL連線
     *
     * @param url 來源原始網址
     * @return 轉換後網址
     */
    private URL toHttps(URL url) {
        final String urlString = url.toString();
        final String httpHeader = "http://";
        if (!urlString.startsWith(httpHeader)) return url;

        try {
            final String httpsHeader = "https://";
            url = new URL(httpsHeader + urlString.substring(httpHeader.length()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    // Status Code          Description
    // 200                  正常回應
    // 302, 301, 303, 307   重新位向
    private static boolean isRedirect(final int statusCode) {
        // Only these four codes count as redirects; 308 and every other status are treated as the
        // final response.
        if (statusCode == 200) return false;
        if (statusCode == 302
                || statusCode == 301
                || statusCode == 303
                || statusCode == 307)
            return true;
        else
            return false;
    }
}
