package com.valriria.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valriria.c.HttpMethod;

import java.io.InputStream;
import java.net.URL;

/**
 * 下載取得廣告，進行下載到記憶體
 */
public class ImageRequest extends HttpRequest<ImageRequest> {

    /**
     * @param context 程式上下文
     * @param method  行為模式，如Post或者是Get
     * @param url     請求網址
     */
    public ImageRequest(Context context, HttpMethod method, URL url) {
        super(context, method, url);
    }

    /**
     * 讀取轉換位元到記憶體結構=>bitmap
     *
     * @param in 回應位元串流
     */
    @Override
    public void readStream(InputStream in) {
        try {
            // Data that cannot be decoded leaves bitmap null, and the caller gets onFail alone.
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                if (hasCallback())
                    responseCallback.onFail("Get image fail");
                return;
            }
            this.bitmap = bitmap;
        } catch (Exception e) {
            if (hasCallback())
                responseCallback.onFail(e.toString());
            e.printStackTrace();
        }
    }
}
