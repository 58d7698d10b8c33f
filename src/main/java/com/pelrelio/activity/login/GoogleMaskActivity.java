package com.pelrelio.activity.login;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class GoogleMaskActivity extends BaseActivity {

    SkipViewHolder views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder and the activity share layoutRes, so the ids it looks up come from this
        // layout.
        setContentView(SkipViewHolder.layoutRes);
        views = new SkipViewHolder(getWindow().getDecorView());
        // With these flags the window takes neither key focus nor touches, and input goes to
        // whatever lies underneath.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    static class SkipViewHolder {

        private LinearLayout skipView;
        private TextView skipCountView;

        public static final int layoutRes = R.layout.act_google_mask;

        public SkipViewHolder(View rootView) {
            skipView = rootView.findViewById(R.id.vSkipView);
            skipCountView = rootView.findViewById(R.id.vSkipCount);
        }

    }
}
