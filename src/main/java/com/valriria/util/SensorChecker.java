/*
 * Looks up the SensorManager once at construction and answers for each SensorType whether a
 * default sensor of its numeric type exists; a missing SensorManager makes every answer false.
 */
package com.valriria.util;

import android.content.Context;
import android.hardware.SensorManager;

import com.valriria.c.SensorType;

/**
 * Tells which sensors the device has.
 */
public class SensorChecker {
    private SensorManager sensorManager;

    public SensorChecker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean hasSensor(SensorType type) {
        return sensorManager != null && sensorManager.getDefaultSensor(type.getValue()) != null;
    }
}
