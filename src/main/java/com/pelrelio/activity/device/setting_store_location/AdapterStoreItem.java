package com.pelrelio.activity.device.setting_store_location;

import com.pw.brvah.adapter.single.AdapterSingleType;
import com.pw.brvah.adapter.single.ISingleTypeCallback;

import java.util.List;

import y6.StoreItem;

/**
 * Binds StoreItem data to ViewHolderStoreItem. All per-item behaviour comes from the callback
 * passed in.
 */
public class AdapterStoreItem extends AdapterSingleType<StoreItem, ViewHolderStoreItem> {
    public AdapterStoreItem(List<StoreItem> data, ISingleTypeCallback<StoreItem, ViewHolderStoreItem> callback) {
        super(data, callback);
    }
}
