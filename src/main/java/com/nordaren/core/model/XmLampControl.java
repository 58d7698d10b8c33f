package com.nordaren.core.model;

/**
 * Lamp parameters of a camera by item number (1 lamp mode, 2 lux threshold, 3 motion brightness,
 * 4 motion duration in seconds, 5 no-motion brightness, 6 begin time, 7 end time).
 */
public class XmLampControl extends XmCommonControl {

    /**
     * Sets one item and marks it as carried by the next request.
     */
    public void addSingleLampPara(int item, int value) {
        values[item] = value;
        options |= 1 << item;
    }
}
