package com.nordaren.core.model;

/**
 * Cloud table access settings handed out by native code.
 */
public class PwSysDynamoDBConfig {
    private String soKey;
    private String accessKeyId;
    private String secretAccessKey;

    public String getSoKey() {
        return soKey;
    }

    public void setSoKey(String soKey) {
        this.soKey = soKey;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }
}
