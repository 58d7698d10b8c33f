package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

/**
 * A message box kept by the fragment manager (so a screen finds it again by tag). Without texts of
 * its own it is the forced re-login box: the account is in use on another device, and the one
 * button logs in again. Confirm calls the confirm listener, then closes; cancel only closes.
 */
public class PWDialogFragment extends DialogFragment {

    private static final String ARG_SHOW_CANCEL = "showCancel";

    private CharSequence titleText;
    private CharSequence contentText;
    private CharSequence confirmText;
    private boolean cancelHidden;
    private View.OnClickListener confirmListener;

    /** showCancel: whether the box has a cancel button besides confirm. */
    public static PWDialogFragment newInstance(boolean showCancel) {
        PWDialogFragment fragment = new PWDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_CANCEL, showCancel);
        fragment.setArguments(args);
        // Kept across a configuration change, so its texts and confirm listener stay with it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setTitleText(CharSequence title) {
        titleText = title;
    }

    public void setContentText(CharSequence content) {
        contentText = content;
    }

    public void setConfirmText(CharSequence text) {
        confirmText = text;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void hideCancelButton() {
        cancelHidden = true;
    }

    private int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        boolean showCancel = getArguments() != null && getArguments().getBoolean(ARG_SHOW_CANCEL)
                && !cancelHidden;
        boolean relogin = titleText == null && contentText == null;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 20);
        root.setPadding(pad, pad, pad, dp(context, 8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 8));
        root.setBackground(bg);

        if (!TextUtils.isEmpty(titleText)) {
            TextView title = new TextView(context);
            title.setText(titleText);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        TextView content = new TextView(context);
        content.setText(relogin ? context.getText(R.string.this_account_has_been_logged_on_another_device)
                : contentText);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, dp(context, 12), 0, dp(context, 12));
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        if (showCancel) {
            Button cancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(v -> dismissAllowingStateLoss());
            buttons.addView(cancel, half);
        }
        Button confirm = new Button(context, null, android.R.attr.borderlessButtonStyle);
        if (confirmText != null) {
            confirm.setText(confirmText);
        } else {
            confirm.setText(relogin ? R.string.login_again : android.R.string.ok);
        }
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismissAllowingStateLoss();
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(half));
        root.addView(buttons);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
