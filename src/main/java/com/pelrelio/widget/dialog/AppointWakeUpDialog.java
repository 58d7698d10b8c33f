/*
 * Shows a two-button dialog built on PwDialog. initViews finds the title, cancel and OK views in
 * the window's decor view, and wires each button to call its callback, if one is set, and then
 * dismiss the dialog.
 */
package com.pelrelio.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;

public class AppointWakeUpDialog extends PwDialog{
    AppointWakeUpViews views;
    DialogCancelListener confirmCallback;
    DialogConfirmListener cancelCallback;

    @Override
    public void initViews() {
        // The lookups go through the decor view, so the dialog content must already be in place
        // when initViews runs.
        views = new AppointWakeUpViews(getWindow().getDecorView());
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button calls confirmCallback's onCancel; with no callback set, it
                // only dismisses.
                if (confirmCallback!=null){
                    confirmCallback.onCancel();
                }
                dismiss();
            }
        });
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button calls cancelCallback's onConfirm before dismissing.
                if (cancelCallback!=null){
                    cancelCallback.onConfirm();
                }
                dismiss();
            }
        });
    }

    protected AppointWakeUpDialog() {
        super(null,0,0);
    }


    public static class AppointWakeUpViews {
        private TextView titleView;
        private Button cancelButton;
        private Button okButton;

        public AppointWakeUpViews(View decorView) {
            // Holds only view references; its private fields are still readable by the enclosing
            // dialog under Java's nested-class access rules.
            titleView = decorView.findViewById(R.id.tv_title);
            cancelButton = decorView.findViewById(R.id.vCancel);
            okButton = decorView.findViewById(R.id.vOk);
        }
    }
}
