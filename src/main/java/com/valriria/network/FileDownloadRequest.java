package com.valriria.network;

import android.content.Context;

import com.valriria.c.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 下載檔案
 */
public class FileDownloadRequest extends HttpRequest<FileDownloadRequest> {

    private String filePath;

    /**
     * 建構請求
     *
     * @param context  程式上下文
     * @param method   行為模式，如Post或者是Get
     * @param url      請求網址
     * @param filePath 下載後的檔案位置路徑與檔名
     */
    public FileDownloadRequest(Context context, HttpMethod method, URL url, String filePath) {
        super(context, method, url);
        this.filePath = filePath;
    }

    /**
     * 下載廣告檔案形態格式
     *
     * @param in 由回應取出內在串流
     */
    @Override
    public void readStream(InputStream in) {
        try {
            File file = new File(filePath);
            // An existing file is kept and not overwritten, but it is still stored in file.
            if (!file.exists()) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] b = new byte[1024];
                    int j;
                    // A null stream produces an empty file.
                    if (in != null) {
                        while ((j = in.read(b)) > 0) {
                            fos.write(b, 0, j);
                        }
                    }
                }
            }
            // file is set only when no exception was thrown.
            this.file = file;
        } catch (Exception e) {
            // A download cut short leaves no partial file that a later request would keep.
            new File(filePath).delete();
            if (hasCallback())
                responseCallback.onFail(e.toString());
            e.printStackTrace();
        }
    }
}
