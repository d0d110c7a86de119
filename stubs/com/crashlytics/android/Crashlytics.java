// Stand-in for the Crashlytics kit (crash reporting is a cloud service, not served): it writes
// each exception it is given to the log under its own tag.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }

    @Override
    public String toString() {
        return TAG;
    }
}
