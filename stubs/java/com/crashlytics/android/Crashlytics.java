// Stand-in for the Crashlytics kit (com.crashlytics.sdk.android:crashlytics), which no registry
// here serves: the kit the app hands to Fabric.with. It reports no crash anywhere.

package com.crashlytics.android;

public class Crashlytics {
}
