/*
 * Orientation codes sent as ints: LAND 0, PORT 1, NORMAL 2.
 */
package com.valriria.c;

public enum ScreenOrientation {
    LAND(0),
    PORT(1),
    NORMAL(2);

    private int value;

    ScreenOrientation(int keyValue) {
        value = keyValue;
    }

    public int getValue() {
        return value;
    }
}
