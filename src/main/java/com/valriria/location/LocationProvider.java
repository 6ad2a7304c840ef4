/*
 * Reads the device's last known position and reports it once through a LocationCallback.
 * updateLocation checks location permission and that GPS or network location is switched on. It
 * then calls getBestLocation, which asks the network provider first and the GPS provider only when
 * that gave nothing. A found fix goes to the listener and is saved in the shared preferences file
 * named by InfoType.Infos, where the previously stored value is moved to the LastLocation key. No
 * new fix is requested, so a device with no cached position gets the "not detectable" error.
 */
package com.valriria.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.valriria.c.InfoType;
import com.valriria.util.PermissionChecker;

/**
 * 抓GPS經緯度
 */
public class LocationProvider {

    private LocationManager locationManager;
    private LocationCallback listener;
    private PermissionChecker permissionChecker;
    private SharedPreferences preferences;

    public LocationProvider(Context context, PermissionChecker permissionChecker, LocationCallback listener) {
        this.listener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.permissionChecker = permissionChecker;
        this.preferences = context.getSharedPreferences(InfoType.Infos.toString(), Context.MODE_PRIVATE);
    }

    /**
     * 判斷權限
     */
    private boolean hasLocationPermission() {
        // Either fine or coarse permission counts as granted.
        return permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || permissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 取得座標位置，先取網路定位，取不到再取GPS
     */
    private Location getBestLocation() {
        Location gpslocation = null;
        // Checked again here because getLastKnownLocation needs the permission; without it the
        // method returns null and never calls the location manager.
        if (!hasLocationPermission())
            return null;
        if (isNetworkEnabled())
            gpslocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // GPS is queried only when the network provider is off or has no cached fix.
        if (gpslocation == null) {
            if (isGpsEnabled())
                gpslocation = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return gpslocation;
    }

    /**
     * 判斷是否啟動GPS
     *
     * @return 回傳判斷結果
     */
    private boolean isGpsEnabled() {
        boolean gps_enabled = false;
        // Any exception from the provider query is printed and counts as disabled, so callers get
        // false instead of a throw.
        try {
            gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gps_enabled;
    }

    /**
     * 判斷是否啟動網路定位服務
     *
     * @return 回傳判斷結果
     */

    private boolean isNetworkEnabled() {
        boolean network_enabled = false;
        try {
            network_enabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network_enabled;
    }

    /**
     * 至少有一種定位方式啟動才可以
     */
    public boolean hasEnabledProvider() {

        return isGpsEnabled() || isNetworkEnabled();
    }

    public void updateLocation() {
        if (!hasLocationPermission()) {
            listener.onLocationError("Access location permisssion denied");
            return;
        }
        if (!hasEnabledProvider()) {

            listener.onLocationError("Location manager provider not enable");
            return;
        }
        Location location = getBestLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // The listener is told before the preferences change, so code inside the callback
            // still reads the old Location value.
            listener.onLocationFound(latitude, longitude);
            // Example: with "25.0,121.5" stored, that text moves to LastLocation and Location
            // becomes the new "latitude,longitude" text; with nothing stored, LastLocation is set
            // to the empty default.
            String lastLocation = preferences.getString(InfoType.Location.toString(), "");
            preferences.edit().putString(InfoType.LastLocation.toString(), lastLocation).apply();
            preferences.edit().remove(InfoType.Location.toString()).apply();
            String currentLocation = latitude + "," + longitude;
            preferences.edit().putString(InfoType.Location.toString(), currentLocation).apply();
        }else
            listener.onLocationError("Location not detectable");

    }

}
