/*
 * Shows a loading dialog with a rotating image, a hint text and an optional cancel button. The
 * views exist only after onCreate inflates dialog_loading. Setters called before that store their
 * value (hint id, cancel listener) for initViews to apply, while later calls update the views
 * directly. Back-key releases are forwarded to an optional KeyBackListener before the default
 * handling.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;

/**
 * Extended Dialog to support cancel mode.
 */

public class LoadingDialog extends Dialog {
    private ImageView picView;
    private TextView hintView;
    // 取消加载按钮，默认隐藏
    private RelativeLayout cancelButton;
    // 加载按钮点击监听器
    private View.OnClickListener cancelListener;
    private KeyBackListener keyListener;
    private int hintResId;
    Context context;

    public interface KeyBackListener {
        void onKeyBack(LoadingDialog loadingDialog);
    }

    /**
     * Lets runOnce run on the first back release only; later releases do nothing for as long as
     * this listener object is used.
     */
    public static abstract class SingleShotKeyBackListener implements KeyBackListener {
        private boolean fired = false;

        @Override
        public void onKeyBack(LoadingDialog dialog) {
            if (fired) {
                return;
            } else {
                fired = true;
                runOnce(dialog);
            }
        }

        public abstract void runOnce(LoadingDialog dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    // init view
    private void initViews() {
        hintView = findViewById(R.id.tv_load_hint);
        picView = findViewById(R.id.img_load_pic);
        cancelButton = findViewById(R.id.btn_cancel_loading);
        // Stays hidden unless a cancel listener was stored before the dialog was created.
        cancelButton.setVisibility(View.GONE);
        if (cancelListener != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(cancelListener);
        }
        startRotation();
        // hint message
        hintView.setText(hintResId);
    }

    // start animation to rotate
    private void startRotation() {
        // Loads a fresh animation on each call, which replaces any rotation already running on
        // picView.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_rotate);
        picView.startAnimation(anim);
    }

    /**
     * Works before or after creation; clearing the stored listener also stops initViews from
     * showing the button later.
     */
    public void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(null);
        }
        cancelListener = null;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        // Before creation the listener is stored for initViews; after creation it is attached
        // directly and the button is shown.
        if (cancelButton == null) {
            this.cancelListener = cancelListener;
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    public void setHintRes(int resId) {
        this.hintResId = resId;
        if (hintView != null) {
            hintView.setText(resId);
        }
    }

    /**
     * Takes effect only once the views exist; the text is not stored for later.
     */
    public void setHintText(String text) {
        if (hintView != null) {
            hintView.setText(text);
        }
    }

    public void setKeyListener(KeyBackListener listener) {
        keyListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        initViews();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyListener != null) {
                // Runs on key release, and super still performs the dialog's default back handling
                // afterwards.
                keyListener.onKeyBack(this);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Restarts the rotation when the dialog is shown again.
     */
    @Override
    public void show() {
        // picView is null until onCreate; on the first show, initViews starts the rotation
        // instead.
        if (picView != null) {
            startRotation();
        }
        super.show();
    }
}
