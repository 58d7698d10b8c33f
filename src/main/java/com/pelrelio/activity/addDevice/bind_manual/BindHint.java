package com.pelrelio.activity.addDevice.bind_manual;

/**
 * What the manual bind page shows for one device type and bind way: its title, the picture (one
 * drawable, or frames shown in turn for duration ms each), the text under it and the link to the
 * step-by-step page (0 when there is none).
 */
public class BindHint {
    public int textResId;
    public int[] colorIds;
    public int duration;
    public String description;
    public int detailResId;
}
