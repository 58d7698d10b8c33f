package com.pelrelio.activity.alarm;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Deletes chosen rows of a list: the entries go, highest position first, to the listener, which
 * removes them from its data and store.
 */
class SelectionManager {

    /** A row to delete: its position in the list and its item. */
    static class SelectionEntry {
        final int position;
        final Object item;

        SelectionEntry(int position, Object item) {
            this.position = position;
            this.item = item;
        }
    }

    private final SelectionListAdapter adapter;
    private final SelectionListener listener;

    SelectionManager(SelectionListAdapter adapter, SelectionListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    void deleteItems(List<SelectionEntry> entries) {
        if (entries.isEmpty()) {
            return;
        }
        Collections.sort(entries, new Comparator<SelectionEntry>() {
            @Override
            public int compare(SelectionEntry a, SelectionEntry b) {
                return Integer.compare(b.position, a.position);
            }
        });
        listener.onDelete(adapter.getList(), entries.toArray(new SelectionEntry[0]));
    }
}
