package com.pelrelio.activity.alarm;

import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The list view whose rows {@link SelectionManager} deletes.
 */
class SelectionListAdapter {
    private final ListView listView;

    SelectionListAdapter(ListView listView) {
        this.listView = listView;
    }

    ViewGroup getList() {
        return listView;
    }
}
