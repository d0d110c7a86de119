// Stand-in for a Firebase Performance trace (a cloud service, not served for the support
// library): it writes its start and stop to the log.
package com.google.firebase.perf.metrics;

import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

public class Trace {
    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        Log.i(FirebasePerformance.TAG, "Trace " + name + " started");
    }

    public void stop() {
        Log.i(FirebasePerformance.TAG, "Trace " + name + " stopped");
    }
}
