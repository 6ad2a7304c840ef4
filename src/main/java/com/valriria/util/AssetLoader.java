package com.valriria.util;

import android.content.Context;
import android.hardware.SensorManager;

import com.valriria.c.SensorType;

/**
 * The sensor checker (AdRequest2 names it sensorChecker).
 */
public class AssetLoader {
    private SensorManager sensorManager;

    public AssetLoader(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean hasSensor(SensorType type) {
        return sensorManager != null && sensorManager.getDefaultSensor(type.getValue()) != null;
    }
}
