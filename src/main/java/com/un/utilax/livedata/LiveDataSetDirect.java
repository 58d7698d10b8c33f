package com.un.utilax.livedata;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * A MutableLiveData whose setValue may be called from any thread: on the main thread the value is
 * set at once, elsewhere it is posted.
 */
public class LiveDataSetDirect<T> extends MutableLiveData<T> {

    @Override
    public void setValue(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            postValue(value);
        }
    }
}
