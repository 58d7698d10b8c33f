/*
 * Dialog base that installs a ModalConfigurator in onCreate; DialogFragmentBase applies it to the
 * dialog in onActivityCreated.
 */
package com.un.componentax.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 有模态对话
 */
public abstract class DialogFragmentModal extends DialogFragmentBase {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogConfigurator(new ModalConfigurator());
    }
}
