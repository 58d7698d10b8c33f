package com.nordaren.core.model;

import com.google.gson.Gson;

/**
 * Cloud storage order of a camera; times in seconds. config holds '|'-separated fields, the
 * second being the plan length in days.
 */
public class XmCloudeOrderInfo {
    private int device_id;
    private int user_id;
    private int cloud_provider_id;
    private int order_start_time;
    private int order_end_time;
    private int cloud_enable_state;
    private int storage_mode;
    private String config;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getCloud_provider_id() {
        return cloud_provider_id;
    }

    public void setCloud_provider_id(int cloud_provider_id) {
        this.cloud_provider_id = cloud_provider_id;
    }

    public int getOrder_start_time() {
        return order_start_time;
    }

    public void setOrder_start_time(int order_start_time) {
        this.order_start_time = order_start_time;
    }

    public int getOrder_end_time() {
        return order_end_time;
    }

    public void setOrder_end_time(int order_end_time) {
        this.order_end_time = order_end_time;
    }

    public int getCloud_enable_state() {
        return cloud_enable_state;
    }

    public void setCloud_enable_state(int cloud_enable_state) {
        this.cloud_enable_state = cloud_enable_state;
    }

    public int getStorage_mode() {
        return storage_mode;
    }

    public void setStorage_mode(int storage_mode) {
        this.storage_mode = storage_mode;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Plan length in days from config, or 0 when config holds none.
     */
    public int getValidDays() {
        if (config == null) {
            return 0;
        }
        String[] fields = config.split("\\|");
        if (fields.length < 2) {
            return 0;
        }
        try {
            return Integer.parseInt(fields[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "XmCloudeOrderInfo{device_id=" + device_id + ", user_id=" + user_id
                + ", cloud_provider_id=" + cloud_provider_id + ", order_start_time=" + order_start_time
                + ", order_end_time=" + order_end_time + ", cloud_enable_state=" + cloud_enable_state
                + ", storage_mode=" + storage_mode + ", config='" + config + "'}";
    }
}
