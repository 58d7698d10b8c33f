/*
 * Shows a centred dialog using the text_copy layout, with a title, content text, copy label, copy
 * button and cancel/OK buttons. The constructor sizes the window and turns off dismissal by
 * outside touch, and stores the given text in a field. The setters only forward to views found in
 * initViews, so they work only after initViews has run.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;

public class CopyTextDialog extends PwDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView copyLabelView;
    private TextView copyButton;
    private Button cancelButton;
    private Button okButton;

    private String text;

    public CopyTextDialog(Context context,String text) {
        super(context, R.style.PwDialog, R.layout.text_copy);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getApplicationContext().getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        // E.g. a 1080 px wide screen gives an 864 px wide dialog; the cast drops any fraction.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕80%
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        // Outside touches do not close the dialog, so the button listeners decide when it ends.
        setCanceledOnTouchOutside(false);
        this.text=text;
    }

    @Override
    public void initViews() {
        // These lookups need the text_copy content to be present, and every setter below
        // dereferences the fields found here.
        titleView = findViewById(R.id.tv_title);
        contentView=findViewById(R.id.tv_content);
        copyLabelView=findViewById(R.id.tv_copy);
        copyButton=findViewById(R.id.btn_copy);
        cancelButton=findViewById(R.id.btn_cancel);
        okButton=findViewById(R.id.btn_ok);
    }

    public void setContentRes(int resID){
        // Takes a string resource id, not literal text.
        contentView.setText(resID);
    }

    public void setCopyLabel(String label){
        copyLabelView.setText(label);
    }

    public void setTitleRes(int resID) {
        titleView.setText(resID);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setCopyListener(View.OnClickListener listener) {
        copyButton.setOnClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
