package com.pelrelio.model;

/**
 * A camera's pre-loaded service activation offer as the cloud server reports it; style tells the
 * device list how to show it.
 */
public class XmPreloadingActivation {

    private int style;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
