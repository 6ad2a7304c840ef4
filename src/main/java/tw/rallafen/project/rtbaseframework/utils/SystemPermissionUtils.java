/*
 * Reports whether the app holds the INTERNET permission, through ContextCompat.
 */
package tw.rallafen.project.rtbaseframework.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class SystemPermissionUtils {

    /**
     * False for a null context.
     */
    public static boolean hasInternetPermissionBeenGranted(Context context) {
        // The null check comes first, so checkSelfPermission is never called with a null context.
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED;
    }
}
