// Stand-in for Firebase Performance Monitoring (a cloud service, not served for the support
// library): it writes what it is asked to the log.
package com.google.firebase.perf;

import android.util.Log;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    public static final String TAG = "FirebasePerformance";
    private static final FirebasePerformance instance = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        Log.i(TAG, "Performance collection " + (enable ? "enabled" : "disabled"));
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
