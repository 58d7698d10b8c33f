package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * The app's message box: a title, a message (or a custom view), an optional one-line input, and
 * confirm / cancel buttons (plus optional extra buttons). Pressing a button closes the box and
 * calls its listener; a confirm with an input that breaks its rule shows the rule's error and
 * keeps the box open. The setters return the dialog so calls can be chained; the view is built in
 * code.
 */
public class PwInfoDialog {

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout root;
    private final TextView titleView;
    private final TextView closeView;
    private final TextView messageView;
    private final FrameLayout customContainer;
    private final EditText inputView;
    private final TextView errorView;
    private final LinearLayout extraButtons;
    private final Button cancelButton;
    private final Button confirmButton;

    private boolean built;
    private DialogConfirmListener confirmListener;
    private DialogCancelListener cancelListener;
    /** Characters the input may not contain (a regex character class), or null. */
    private Pattern forbiddenPattern;
    private String inputErrorTip;

    public PwInfoDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(20);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        FrameLayout header = new FrameLayout(context);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        header.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        closeView = new TextView(context);
        closeView.setText("\u00d7");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(v -> dialog.dismiss());
        header.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        root.addView(header);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dp(12), 0, dp(12));
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        customContainer = new FrameLayout(context);
        customContainer.setVisibility(View.GONE);
        root.addView(customContainer);

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setVisibility(View.GONE);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                errorView.setVisibility(View.GONE);
            }
        });
        root.addView(inputView);

        errorView = new TextView(context);
        errorView.setTextColor(Color.RED);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        errorView.setVisibility(View.GONE);
        root.addView(errorView);

        extraButtons = new LinearLayout(context);
        extraButtons.setOrientation(LinearLayout.VERTICAL);
        extraButtons.setVisibility(View.GONE);
        root.addView(extraButtons);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        confirmButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(v -> onConfirmClicked());
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelButton, half);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(half));
        root.addView(buttons);
    }

    /** Puts the content into the window; show() does it when nobody did before. */
    public PwInfoDialog build() {
        if (!built) {
            built = true;
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return this;
    }

    public PwInfoDialog initDialog() {
        return build();
    }

    public PwInfoDialog prepare() {
        return build();
    }

    /** Back to an empty box with the two default buttons. */
    public PwInfoDialog reset() {
        setTitle(null);
        setMessage(null);
        customContainer.removeAllViews();
        customContainer.setVisibility(View.GONE);
        inputView.setVisibility(View.GONE);
        resetInput();
        clearButtons();
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setVisibility(View.VISIBLE);
        confirmListener = null;
        cancelListener = null;
        return this;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void onConfirmClicked() {
        if (inputView.getVisibility() == View.VISIBLE && forbiddenPattern != null
                && forbiddenPattern.matcher(inputView.getText()).find()) {
            showError(true, inputErrorTip);
            return;
        }
        dialog.dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    private CharSequence text(int resId) {
        return context.getText(resId);
    }

    // ---- title ----

    public PwInfoDialog setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PwInfoDialog setTitle(int resId) {
        return setTitle(text(resId));
    }

    public PwInfoDialog setDialogTitle(int resId) {
        return setTitle(resId);
    }

    public PwInfoDialog setDialogTitle(CharSequence title) {
        return setTitle(title);
    }

    public PwInfoDialog withTitle(int resId) {
        return setTitle(resId);
    }

    public PwInfoDialog setTitleText(int resId) {
        return setTitle(resId);
    }

    public PwInfoDialog setTitleText(CharSequence title) {
        return setTitle(title);
    }

    public PwInfoDialog setTitleRes(int resId) {
        return setTitle(resId);
    }

    public PwInfoDialog setInfoTitle(int resId) {
        return setTitle(resId);
    }

    public PwInfoDialog hideTitle() {
        titleView.setVisibility(View.GONE);
        return this;
    }

    public PwInfoDialog hideCloseButton() {
        closeView.setVisibility(View.GONE);
        return this;
    }

    /** Shows or hides the close mark in the corner; it dismisses without calling a listener. */
    public PwInfoDialog setClosable(boolean closable) {
        closeView.setVisibility(closable ? View.VISIBLE : View.GONE);
        return this;
    }

    // ---- message ----

    public PwInfoDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PwInfoDialog setMessage(int resId) {
        return setMessage(text(resId));
    }

    public PwInfoDialog setMessageRes(int resId) {
        return setMessage(resId);
    }

    public PwInfoDialog setMessageText(CharSequence message) {
        return setMessage(message);
    }

    public PwInfoDialog setInfoMessage(int resId) {
        return setMessage(resId);
    }

    public PwInfoDialog setContent(int resId) {
        return setMessage(resId);
    }

    public PwInfoDialog setContent(CharSequence message) {
        return setMessage(message);
    }

    public PwInfoDialog setContentRes(int resId) {
        return setMessage(resId);
    }

    public PwInfoDialog setContentText(int resId) {
        return setMessage(resId);
    }

    public PwInfoDialog setContentText(CharSequence message) {
        return setMessage(message);
    }

    public PwInfoDialog setContentTextSize(float sp) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** Puts view in place of the message. */
    public PwInfoDialog setCustomView(View view) {
        customContainer.removeAllViews();
        customContainer.addView(view);
        customContainer.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        return this;
    }

    public PwInfoDialog setCustomContent(View view) {
        return setCustomView(view);
    }

    public PwInfoDialog setTopMarginDp(int dp) {
        root.setPadding(root.getPaddingLeft(), dp(dp), root.getPaddingRight(), root.getPaddingBottom());
        return this;
    }

    public PwInfoDialog setPaddingDp(int dp) {
        int p = dp(dp);
        messageView.setPadding(p, messageView.getPaddingTop(), p, messageView.getPaddingBottom());
        return this;
    }

    // ---- buttons ----

    public PwInfoDialog setConfirmButton(CharSequence label, DialogConfirmListener listener) {
        if (label != null) {
            confirmButton.setText(label);
        }
        confirmListener = listener;
        confirmButton.setVisibility(View.VISIBLE);
        return this;
    }

    public PwInfoDialog setConfirmButton(int resId, DialogConfirmListener listener) {
        return setConfirmButton(text(resId), listener);
    }

    public PwInfoDialog setPositiveButton(int resId, DialogConfirmListener listener) {
        return setConfirmButton(resId, listener);
    }

    public PwInfoDialog setPositiveButton(CharSequence label, DialogConfirmListener listener) {
        return setConfirmButton(label, listener);
    }

    public PwInfoDialog setConfirmButtonRes(int resId, DialogConfirmListener listener) {
        return setConfirmButton(resId, listener);
    }

    public PwInfoDialog setConfirmButtonText(CharSequence label, DialogConfirmListener listener) {
        return setConfirmButton(label, listener);
    }

    public PwInfoDialog setOkButton(int resId, DialogConfirmListener listener) {
        return setConfirmButton(resId, listener);
    }

    public PwInfoDialog setConfirm(int resId, DialogConfirmListener listener) {
        return setConfirmButton(resId, listener);
    }

    public PwInfoDialog setCancelButton(CharSequence label, DialogCancelListener listener) {
        if (label != null) {
            cancelButton.setText(label);
        }
        cancelListener = listener;
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public PwInfoDialog setCancelButton(int resId, DialogCancelListener listener) {
        return setCancelButton(text(resId), listener);
    }

    public PwInfoDialog setNegativeButton(int resId, DialogCancelListener listener) {
        return setCancelButton(resId, listener);
    }

    public PwInfoDialog setNegativeButton(CharSequence label, DialogCancelListener listener) {
        return setCancelButton(label, listener);
    }

    public PwInfoDialog setCancelButtonText(CharSequence label, DialogCancelListener listener) {
        return setCancelButton(label, listener);
    }

    public PwInfoDialog setCancelButtonRes(int resId, DialogCancelListener listener) {
        return setCancelButton(resId, listener);
    }

    public PwInfoDialog setCancel(int resId, DialogCancelListener listener) {
        return setCancelButton(resId, listener);
    }

    public PwInfoDialog setListeners(DialogCancelListener cancel, DialogConfirmListener confirm) {
        cancelListener = cancel;
        confirmListener = confirm;
        return this;
    }

    /** Leaves only the confirm button. */
    public PwInfoDialog hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
        return this;
    }

    public PwInfoDialog hideNegativeButton() {
        return hideCancelButton();
    }

    public PwInfoDialog setSingleButton() {
        return hideCancelButton();
    }

    public PwInfoDialog useSingleButton() {
        return hideCancelButton();
    }

    public PwInfoDialog showSingleButton() {
        return hideCancelButton();
    }

    /** Adds a further full-width button; the click listener decides whether the box closes. */
    public PwInfoDialog setExtraButton(int resId, View.OnClickListener listener) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(resId);
        button.setOnClickListener(listener);
        extraButtons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        extraButtons.setVisibility(View.VISIBLE);
        return this;
    }

    /** Adds a full-width button like setExtraButton. */
    public PwInfoDialog setButton(int resId, View.OnClickListener listener) {
        return setExtraButton(resId, listener);
    }

    /** Makes the confirm button the only button. */
    public PwInfoDialog setButton(int resId, DialogConfirmListener listener) {
        hideCancelButton();
        return setConfirmButton(resId, listener);
    }

    /** Removes every button, the standard pair included; setButton / setExtraButton add new ones. */
    public PwInfoDialog clearButtons() {
        extraButtons.removeAllViews();
        extraButtons.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        return this;
    }

    // ---- input ----

    /**
     * Shows (or hides) the input line. forbidden is a regex of characters the text may not hold;
     * a confirm with such a character shows errorTip instead of closing.
     */
    public PwInfoDialog setInput(boolean show, String errorTip, int maxLength, String hint, String forbidden) {
        inputView.setVisibility(show ? View.VISIBLE : View.GONE);
        inputErrorTip = errorTip;
        inputView.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)}
                : new InputFilter[0]);
        inputView.setHint(hint);
        forbiddenPattern = TextUtils.isEmpty(forbidden) ? null : Pattern.compile(forbidden);
        return this;
    }

    public PwInfoDialog setInputMode(boolean show, String errorTip, int maxLength, String hint, String forbidden) {
        return setInput(show, errorTip, maxLength, hint, forbidden);
    }

    public PwInfoDialog setEditInput(boolean show, String errorTip, int maxLength, String hint, String forbidden) {
        return setInput(show, errorTip, maxLength, hint, forbidden);
    }

    public PwInfoDialog setEditMode(boolean show, String errorTip, int maxLength, String hint, String forbidden) {
        return setInput(show, errorTip, maxLength, hint, forbidden);
    }

    /** Input line with a hint; password hides the typed characters. */
    public PwInfoDialog showInput(boolean show, String hint, int maxLength, boolean password, String errorTip,
                                  String forbidden) {
        setInput(show, errorTip, maxLength, hint, forbidden);
        return setPasswordInputType(password);
    }

    /** Password input line; errorTipRes is what showError(true) will say. */
    public PwInfoDialog setPasswordInput(boolean show, int errorTipRes) {
        setInput(show, context.getString(errorTipRes), 0, null, null);
        return setPasswordInputType(true);
    }

    private PwInfoDialog setPasswordInputType(boolean password) {
        inputView.setInputType(password
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        return this;
    }

    public PwInfoDialog setInputVisible(boolean visible) {
        inputView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public PwInfoDialog setInputEnabled(boolean enabled) {
        inputView.setEnabled(enabled);
        return this;
    }

    public PwInfoDialog setInputText(CharSequence text) {
        inputView.setText(text);
        if (text != null) {
            inputView.setSelection(inputView.getText().length());
        }
        return this;
    }

    public PwInfoDialog setEditText(CharSequence text) {
        return setInputText(text);
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public PwInfoDialog setPassword(CharSequence password) {
        return setInputText(password);
    }

    public String getPassword() {
        return getInputText();
    }

    public String getInputName() {
        return getInputText().trim();
    }

    /** Empties the input and hides its error. */
    public PwInfoDialog resetInput() {
        inputView.setText("");
        errorView.setVisibility(View.GONE);
        return this;
    }

    public PwInfoDialog showError(boolean show, CharSequence error) {
        errorView.setText(error);
        errorView.setVisibility(show && !TextUtils.isEmpty(error) ? View.VISIBLE : View.GONE);
        return this;
    }

    public PwInfoDialog showError(boolean show, int errorRes) {
        return showError(show, text(errorRes));
    }

    /** Shows (or hides) a password input with tipRes on the line under it. */
    public PwInfoDialog setTip(boolean show, int tipRes) {
        setInputVisible(show);
        setPasswordInputType(true);
        return showError(show, tipRes);
    }

    // ---- the window ----

    public PwInfoDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public PwInfoDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PwInfoDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public PwInfoDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
        return this;
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void show() {
        build();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
