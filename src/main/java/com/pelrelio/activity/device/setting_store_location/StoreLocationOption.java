/*
 * Pairs a storage mode code with the label shown for its list row.
 */
package com.pelrelio.activity.device.setting_store_location;

public class StoreLocationOption {
    int mode;
    String label;

    public StoreLocationOption(int mode, String label) {
        this.mode = mode;
        this.label = label;
    }
}
