package com.nordaren.core.model;

/**
 * One cloud notice of the device list (a cloud offer or an update hint), as the server sends it.
 */
public class XmCloudInformation {
    private int result_code;
    private int style;
    private String function;
    private long delay;
    private int priority;
    private String style_1_image;
    private String style_1_msg;
    private String style_3_msg;
    private String URL_set;

    public int getResult_code() {
        return result_code;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getFunction() {
        return function;
    }

    public long getDelay() {
        return delay;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getStyle_1_image() {
        return style_1_image;
    }

    public String getStyle_1_msg() {
        return style_1_msg;
    }

    public String getStyle_3_msg() {
        return style_3_msg;
    }

    public String getURL_set() {
        return URL_set;
    }
}
