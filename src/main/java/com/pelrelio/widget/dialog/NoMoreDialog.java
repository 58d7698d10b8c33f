/*
 * Shows a PwDialog with a title, prompt, check box and cancel/OK buttons. initViews finds them in
 * the window's decor view and wires each button to call its callback, if set, and then dismiss.
 */
package com.pelrelio.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrelio.R;

public class NoMoreDialog extends PwDialog {
    NoMoreViews views;
    DialogCancelListener confirmCallback;
    DialogConfirmListener cancelCallback;

    @Override
    public void initViews() {
        // The lookups go through the decor view, so the dialog content must be in place when
        // initViews runs.
        views = new NoMoreViews(getWindow().getDecorView());
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls confirmCallback's onCancel; with no callback set, it only
                // dismisses.
                if (confirmCallback!=null){
                    confirmCallback.onCancel();
                }
                dismiss();
            }
        });
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK calls cancelCallback's onConfirm before dismissing.
                if (cancelCallback!=null){
                    cancelCallback.onConfirm();
                }
                dismiss();
            }
        });
    }

    protected NoMoreDialog() {
        super(null, 0, 0);
    }

    public static class NoMoreViews {
        private TextView titleView;
        private TextView promptView;
        private CheckBox checkBox;
        private Button cancelButton;
        private Button okButton;

        /**
         * Holds only view references; its private fields are still readable by the enclosing
         * dialog under Java's nested-class access rules.
         */
        public NoMoreViews(View decorView) {
            titleView = decorView.findViewById(R.id.tv_title);
            promptView = decorView.findViewById(R.id.vPrompt);
            checkBox = decorView.findViewById(R.id.vCheck);
            cancelButton = decorView.findViewById(R.id.vCancel);
            okButton = decorView.findViewById(R.id.vOk);
        }
    }
}
