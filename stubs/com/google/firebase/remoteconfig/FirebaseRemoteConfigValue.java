// Stand-in for a Firebase Remote Config value (a cloud service, not served for the support
// library).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(value);
    }
}
