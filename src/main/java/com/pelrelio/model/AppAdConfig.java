package com.pelrelio.model;

/**
 * The splash-ad configuration the server hands out (stored as JSON): whether the splash ad is
 * on, and the least time between two splash ads for one user.
 */
public class AppAdConfig {
    private boolean splashEnabled;
    private long splashIntervalMs;

    public AppAdConfig() {
    }

    public AppAdConfig(boolean splashEnabled, long splashIntervalMs) {
        this.splashEnabled = splashEnabled;
        this.splashIntervalMs = splashIntervalMs;
    }

    public boolean isSplashEnabled() {
        return splashEnabled;
    }

    public long getSplashIntervalMs() {
        return splashIntervalMs;
    }

    @Override
    public String toString() {
        return "AppAdConfig{splashEnabled=" + splashEnabled + ", splashIntervalMs=" + splashIntervalMs + "}";
    }
}
