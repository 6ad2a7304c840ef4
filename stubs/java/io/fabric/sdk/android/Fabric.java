// Stand-in for Fabric (io.fabric.sdk.android, shipped with Crashlytics), which no registry here
// serves. with() keeps the kits it is given; nothing is reported anywhere.

package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Object> mKits;

    private Fabric(Object[] kits) {
        mKits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(kits);
        }
        return sInstance;
    }
}
