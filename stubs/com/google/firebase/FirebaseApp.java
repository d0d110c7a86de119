// Stand-in for Firebase's app registry (Firebase needs a Google project and is not served for the
// support library): it keeps the apps made in this process.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final ArrayList<FirebaseApp> apps = new ArrayList<>();
    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (apps) {
            return new ArrayList<>(apps);
        }
    }

    public static FirebaseApp initializeApp(Context context) {
        return initializeApp(context, new FirebaseOptions.Builder().build(), DEFAULT_APP_NAME);
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (apps) {
            for (FirebaseApp app : apps) {
                if (app.name.equals(name)) {
                    throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
                }
            }
            FirebaseApp app = new FirebaseApp(name);
            apps.add(app);
            return app;
        }
    }
}
