// Stand-in for Firebase Performance's app start trace (a cloud service, not served for the
// support library): it writes each launcher time to the log.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class AppStartTrace {
    public static void setLauncherActivityOnCreateTime(String activity) {
        log(activity, "onCreate");
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        log(activity, "onStart");
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        log(activity, "onResume");
    }

    private static void log(String activity, String stage) {
        Log.i("AppStartTrace", activity + " " + stage + " at " + SystemClock.elapsedRealtime() + " ms");
    }
}
