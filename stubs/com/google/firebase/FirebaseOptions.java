// Stand-in for Firebase's app options (Firebase needs a Google project and is not served for the
// support library).
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;

    private FirebaseOptions(String applicationId, String apiKey) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
    }

    public static final class Builder {
        private String applicationId;
        private String apiKey;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId, apiKey);
        }
    }
}
