package com.crashlytics.android;

// Stand-in for the Crashlytics kit (com.crashlytics.sdk.android:crashlytics), which no registry
// here serves: the kit the app hands to Fabric.with. It reports no crash anywhere.

public class Crashlytics {
}
