package com.valriria.coverad.utils;

import android.content.Context;

import com.valriria.util.AdLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a form to the cover-ad server on a thread of its own. newRequest() starts a new request;
 * setContext, setListener and setRequestType set it up in any order, and send(url, params) sends
 * it. A 2xx answer reaches onConnectionSuccess, anything else (error status, no connection, a timeout) onConnectionFail,
 * both on the request's thread.
 */
public class ConnectionManager {
    private static final int TIMEOUT = 10000;

    private ConnectionListener listener;
    private int requestType;

    public interface ConnectionListener {
        void onConnectionSuccess(CustomConnection customConnection);

        void onConnectionFail(CustomConnection customConnection);
    }

    public static ConnectionManager newRequest() {
        return new ConnectionManager();
    }

    /**
     * Sending needs no context; this keeps the callers' chain.
     */
    public ConnectionManager setContext(Context context) {
        return this;
    }

    public ConnectionManager setListener(ConnectionListener listener) {
        this.listener = listener;
        return this;
    }

    public ConnectionManager setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    /**
     * A report whose answer nobody waits for.
     */
    public ConnectionManager send(Context context, String url, String params) {
        return setContext(context).send(url, params);
    }

    public ConnectionManager send(final String url, final String params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = post(url, params);
                } catch (Exception e) {
                    AdLog.logException(e);
                }
                if (listener == null)
                    return;
                if (body != null)
                    listener.onConnectionSuccess(new CustomConnection(requestType, body));
                else
                    listener.onConnectionFail(new CustomConnection(requestType, ""));
            }
        }).start();
        return this;
    }

    /**
     * The body of a 2xx answer, or null for any other status.
     */
    private static String post(String url, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(params.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            AdLog.log("ConnectionManager", url + " -> " + code);
            if (code < 200 || code > 299)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                bytes.write(buffer, 0, n);
            in.close();
            return bytes.toString("UTF-8").trim();
        } finally {
            connection.disconnect();
        }
    }
}
