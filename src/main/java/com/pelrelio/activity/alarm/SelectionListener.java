package com.pelrelio.activity.alarm;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Removes the rows {@link SelectionManager} hands over, highest position first.
 */
interface SelectionListener {
    void onDelete(@NonNull ViewGroup list, @NonNull SelectionManager.SelectionEntry[] entries);
}
