/*
 * Pairs each sensor kind with its android.hardware.Sensor type constant; getSensorName gives a
 * custom name for three kinds.
 */
package com.valriria.c;

import android.hardware.Sensor;

public enum SensorType {
    LIGHT(Sensor.TYPE_LIGHT),
    SHAKE(Sensor.TYPE_ACCELEROMETER),
    MAGNETIC_FIELD(Sensor.TYPE_MAGNETIC_FIELD),
    DISTANCE(Sensor.TYPE_PROXIMITY),
    GYROSCOPE(Sensor.TYPE_GYROSCOPE),
    PRESSURE(Sensor.TYPE_PRESSURE),
    GRAVITY(Sensor.TYPE_GRAVITY);

    private int value;

    SensorType(int keyValue) {
        value = keyValue;
    }

    public int getValue() {
        return value;
    }

    public String getSensorName() {
        if (this == SHAKE)
            return "shake";
        if (this == DISTANCE)
            return "distance";
        if (this == LIGHT)
            return "lightSensor";

        // Other kinds fall back to the constant name, so GRAVITY yields "GRAVITY".
        return this.toString();
    }
}
