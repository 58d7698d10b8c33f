/*
 * Lists voice-assistant integrations, each of which opens its agreement web page under a fixed key
 * ("echo", "google" or "tmall"). The set of entries shown depends on the type in the
 * VoiceAccessParams built from the intent extras. onCreate must build params and views before
 * updateVisibility and bindClickListeners, because both read those fields.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.myview.AutoFitTextView;

import navigation.ActivityNavigator;
import params.VoiceAccessParams;
import click.DebouncedClickListener;

public class VoiceAccessActivity extends BaseActivity {

    /**
     * Built from the launching intent's extras; only its type field is read here.
     */
    VoiceAccessParams params;
    /**
     * Holds the view references found in the decor view. It is assigned in onCreate, so it is null
     * before then.
     */
    VoiceViews views;

    private void bindClickListeners() {
        // The back button finishes first and then plays the exit transition, the same ordering as
        // other screens here.
        views.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceAccessActivity.this.finish();
                applyExitTransition();
            }
        });
        // The entry buttons are wrapped in DebouncedClickListener, while the back button is not.
        views.vAmazon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openAgreementWeb(activityInstance, "echo");
            }
        }));
        views.vGoogle.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openAgreementWeb(activityInstance, "google");
            }
        }));
        views.vTmall.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openAgreementWeb(activityInstance, "tmall");
            }
        }));
    }

    /**
     * Type 0 hides the Google and Tmall entries, leaving Amazon. Types 10 and 11 hide Amazon,
     * leaving Google and Tmall. Any other type shows all of them. Hidden entries are GONE, so
     * they take no space. Tmall has no separate frame to hide.
     */
    private void updateVisibility() {
        switch (this.params.type) {
            case 0:
                this.views.vGoogle.setVisibility(View.GONE);
                this.views.flGoogle.setVisibility(View.GONE);
                this.views.vTmall.setVisibility(View.GONE);
                return;
            case 10:
            case 11:
                this.views.vAmazon.setVisibility(View.GONE);
                this.views.flAmazon.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before VoiceViews is built, otherwise every findViewById lookup
        // would find nothing.
        setContentView(VoiceViews.LAYOUT);
        Bundle bundle = getIntent().getExtras();
        this.params = new VoiceAccessParams(bundle);
        this.views = new VoiceViews(getWindow().getDecorView());
        this.views.titleText.setText(R.string.voice_access);
        updateVisibility();
        bindClickListeners();
    }

    @Override
    protected void applySystemInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.root_container), true, true);
    }

    /**
     * Looks up the title bar and entry views once from the decor view. Several of them, such as
     * rightContainer and titleNext, are only held and never used in this activity.
     */
    private static class VoiceViews {
        public static final int LAYOUT = R.layout.activity_voice_access;
        private ImageButton btnBack;
        private FrameLayout rightContainer;
        private AutoFitTextView titleNext;
        private AutoFitTextView titleText;
        private LinearLayout vAmazon;
        private LinearLayout vGoogle;
        private LinearLayout vTmall;
        private FrameLayout flAmazon;
        private FrameLayout flGoogle;

        public VoiceViews(View decorView) {
            this.btnBack = (ImageButton) decorView.findViewById(R.id.btn_bar_back);
            this.rightContainer = (FrameLayout) decorView.findViewById(R.id.tv_bar_right_container);
            this.titleNext = (AutoFitTextView) decorView.findViewById(R.id.btn_common_title_next);
            this.titleText = (AutoFitTextView) decorView.findViewById(R.id.tv_bar_title);
            this.vAmazon = (LinearLayout) decorView.findViewById(R.id.vAmazon);
            this.vGoogle = (LinearLayout) decorView.findViewById(R.id.vGoogle);
            this.vTmall = (LinearLayout) decorView.findViewById(R.id.vTmall);
            this.flAmazon = (FrameLayout) decorView.findViewById(R.id.fl_Amazon);
            this.flGoogle = (FrameLayout) decorView.findViewById(R.id.fl_Google);
        }
    }
}
