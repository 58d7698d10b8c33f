/*
 * Dialog base that installs a NoModalConfigurator in onCreate; DialogFragmentBase applies it to
 * the dialog in onActivityCreated.
 */
package com.un.componentax.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 无模态Dialog
 */
public abstract class DialogFragmentNoModal extends DialogFragmentBase {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogConfigurator(new NoModalConfigurator());
    }

}
