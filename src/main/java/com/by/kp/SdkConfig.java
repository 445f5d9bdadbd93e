/*
 * Holds the app id, secret and API host URL, filled in through a fluent Builder.
 */
package com.by.kp;

/**
 * What the SDK is initialised with: the app's id and secret and the ad server's API URL.
 */
public class SdkConfig {
    private String appId;
    private String appSecret;
    private String apiHostUrl;

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getApiHostUrl() {
        return apiHostUrl;
    }

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            config.appSecret = appSecret;
            return this;
        }

        public Builder setApiHostUrl(String apiHostUrl) {
            config.apiHostUrl = apiHostUrl;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made on the builder
         * after build still change the returned config.
         */
        public SdkConfig build() {
            return config;
        }
    }
}
