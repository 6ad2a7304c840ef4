/*
 * Hands out at most two OkHttp clients, created lazily under the class lock: a plain one and a
 * logging one derived from it. It also has helpers that build a form body and an unexecuted POST
 * call.
 */
package tw.rallafen.project.rtbaseframework.restapi;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

/**
 * The shared OkHttp client, made once; the logging one shares its pool and settings.
 */
public final class OkHttpUtils {

    private static OkHttpClient sClient;
    private static OkHttpClient sLoggingClient;

    private OkHttpUtils() {
    }

    /**
     * synchronized stops two threads from each building a client. The plain client is always
     * created first because the logging one is derived from it with newBuilder, which shares its
     * connection pool and timeouts.
     */
    public static synchronized OkHttpClient getInstance(boolean enableHttpLog) {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        if (!enableHttpLog) {
            return sClient;
        }
        if (sLoggingClient == null) {
            sLoggingClient = sClient.newBuilder().addInterceptor(OkHttpUtils::logHttp).build();
        }
        return sLoggingClient;
    }

    public static FormBody.Builder getFormBodyBuilder(String key, String value) {
        return new FormBody.Builder().add(key, value);
    }

    /**
     * The call is only created here; the caller must execute or enqueue it. A true flag sends it
     * through the logging interceptor.
     */
    public static Call generateRequestCall(RequestBody body, String url, boolean enableHttpLog) {
        return getInstance(enableHttpLog).newCall(new Request.Builder().url(url).post(body).build());
    }

    /**
     * Logs after the response arrives, as in "POST <url> -> 200". The body is not read, and if
     * proceed throws, nothing is logged and the exception propagates.
     */
    private static Response logHttp(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        LogWrapper.showLog(Log.INFO, "OkHttpUtils", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
