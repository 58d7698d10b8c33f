package com.nordaren.core.model;

/**
 * Temporary cloud storage credential of one camera; times in seconds.
 */
public class XmCloudCredentialInfo {
    private int device_id;
    private int cloud_provider_id;
    private String host;
    private String region;
    private String server;
    private String fileBucketName;
    private String fileName;
    private String access_key_id;
    private String secret_access_key;
    private String session_token;
    private long credential_lose_time;
    private long effective_video_start_time;
    private long effective_video_end_time;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getCloud_provider_id() {
        return cloud_provider_id;
    }

    public void setCloud_provider_id(int cloud_provider_id) {
        this.cloud_provider_id = cloud_provider_id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getFileBucketName() {
        return fileBucketName;
    }

    public void setFileBucketName(String fileBucketName) {
        this.fileBucketName = fileBucketName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAccess_key_id() {
        return access_key_id;
    }

    public void setAccess_key_id(String access_key_id) {
        this.access_key_id = access_key_id;
    }

    public String getSecret_access_key() {
        return secret_access_key;
    }

    public void setSecret_access_key(String secret_access_key) {
        this.secret_access_key = secret_access_key;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public long getCredential_lose_time() {
        return credential_lose_time;
    }

    public void setCredential_lose_time(long credential_lose_time) {
        this.credential_lose_time = credential_lose_time;
    }

    public long getEffective_video_start_time() {
        return effective_video_start_time;
    }

    public void setEffective_video_start_time(long effective_video_start_time) {
        this.effective_video_start_time = effective_video_start_time;
    }

    public long getEffective_video_end_time() {
        return effective_video_end_time;
    }

    public void setEffective_video_end_time(long effective_video_end_time) {
        this.effective_video_end_time = effective_video_end_time;
    }
}
