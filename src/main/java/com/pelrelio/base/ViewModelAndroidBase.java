/*
 * AndroidViewModel base that only logs, with its identity, when an instance is created and when
 * onCleared runs.
 */
package com.pelrelio.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.puwell.util.log.LogUtil;

public class ViewModelAndroidBase extends AndroidViewModel {

    public ViewModelAndroidBase(@NonNull Application application) {
        super(application);
        LogUtil.i("[ViewModelAndroidBase]new instance. this=[" + this + "].");
    }

    @Override
    protected void onCleared() {
        // The log entry is written before super.onCleared runs.
        LogUtil.i("[ViewModelAndroidBase]onCleared called. this=[" + this + "].");
        super.onCleared();
    }
}
