package com.un.utilax.livedata;

import androidx.lifecycle.Observer;

/**
 * A LiveData observer that hands every value, null included, to onValueChanged.
 */
public abstract class ObserverCheck<T> implements Observer<T> {

    @Override
    public final void onChanged(T value) {
        onValueChanged(value);
    }

    public abstract void onValueChanged(T value);
}
