package com.pelrelio.widget.quick_recycle_adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Base of the app's lists with several row kinds: each item's getItemType() is its view type, and
 * subclasses build the holder for each type in onCreateDefViewHolder and fill it in convert.
 */
public abstract class AdapterBaseMultiType<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseMultiItemQuickAdapter<T, K> {

    public AdapterBaseMultiType(List<T> data) {
        super(data);
    }
}
