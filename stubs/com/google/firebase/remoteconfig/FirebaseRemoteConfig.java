// Stand-in for Firebase Remote Config (a cloud service, not served for the support library).
// With no server, a key keeps its static default, false, until a fetched value is set for it.
package com.google.firebase.remoteconfig;

import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final ConcurrentHashMap<String, String> fetched = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = fetched.get(key);
        return value == null
                ? new FirebaseRemoteConfigValue("false", VALUE_SOURCE_STATIC)
                : new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE);
    }

    // Stands for a fetch from the server; null drops the fetched value
    public void setFetchedValue(String key, String value) {
        if (value == null) {
            fetched.remove(key);
        } else {
            fetched.put(key, value);
        }
    }
}
