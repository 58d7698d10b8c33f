package com.pelrelio.activity.device.setting_store_location;

import com.pw.brvah.adapter.single.AdapterSingleType;

import java.util.List;

/**
 * Binds StoreLocationOption data to ViewHolderStoreItem. Rows are bound by the subclass the
 * screen creates (convert and onCreateDefViewHolder).
 */
public class AdapterStoreItem extends AdapterSingleType<StoreLocationOption, ViewHolderStoreItem> {
    public AdapterStoreItem(List<StoreLocationOption> data) {
        super();
        setNewData(data);
    }
}
