/*
 * Generic BRVAH adapter base whose view holder creation defers to the library and whose convert
 * binds nothing, leaving item binding to subclasses.
 */
package com.pw.brvah.adapter.single;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AdapterSingleType<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(K helper, T item) {

    }

    /**
     * Protected, so only subclasses create it; null is passed as the initial data.
     */
    protected AdapterSingleType() {
        super(null);
    }
}
