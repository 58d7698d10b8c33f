package com.pelrelio.activity.basestation;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the base station settings list: its view type, icon, title and the key of the
 * setting it stands for.
 */
public class BaseStationItem implements MultiItemEntity {
    private final int itemType;
    public final int iconRes;
    public final String title;
    public final String key;

    public BaseStationItem(int itemType, int iconRes, String title, String key) {
        this.itemType = itemType;
        this.iconRes = iconRes;
        this.title = title;
        this.key = key;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
