package tw.rallafen.project.rtbaseframework.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

public class CodeUtils {

    /**
     * Form encoding, so a space becomes "+". On failure the text comes back as it is.
     */
    public static String getURLEncodedString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * "wifi", "cell", or "none" when there is no connected network; never null.
     */
    public static String getNetworkAccessType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cell";
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogWrapper.showLog(Log.WARN, "CodeUtils", "No browser for " + url, e);
        }
    }

    /**
     * Compares dotted versions number by number, a missing part counting as 0: negative when the
     * installed version is older than the latest, 0 when equal, positive when newer. A part that is
     * not a number, as in an empty latest version, throws NumberFormatException.
     */
    public static int compareAppVersion(String installed, String latest) {
        String[] installedParts = installed.split("\\.");
        String[] latestParts = latest.split("\\.");
        for (int i = 0; i < Math.max(installedParts.length, latestParts.length); i++) {
            int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i].trim()) : 0;
            int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i].trim()) : 0;
            if (installedPart != latestPart) {
                return Integer.compare(installedPart, latestPart);
            }
        }
        return 0;
    }

    /**
     * An empty pattern gives an empty string.
     */
    public static String convertDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static void removeOnGlobalLayoutEvent(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
