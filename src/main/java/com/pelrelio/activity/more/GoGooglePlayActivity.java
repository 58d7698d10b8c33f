/*
 * Tells the user to continue in another app. "Setup done" returns RESULT_OK and closes with an
 * exit animation, and "download" opens a store listing. The hint text is built in onCreate after
 * initViews, because tvHint only exists once initViews has run. Both buttons share one
 * ClickHandler, which routes by view id.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.widget.custom_view.CustomTitleBarView;

import transition.ActivityHelper;

public class GoGooglePlayActivity extends BaseActivity {
    private final String TAG = "GoGooglePlayActivity";
    private TextView vSetup;
    private TextView tvHint;
    private Button btnDownload;
    private CustomTitleBarView titleBar;

    private void onSetupDone() {
        setResult(RESULT_OK);
        finish();
        ActivityHelper.playExitAnimation(this);
    }

    private void openGooglePlay() {
        try {
            // The package name is only null-checked; the listing opened is the fixed id below.
            String applicationId = getContext().getPackageName();
            if (applicationId != null) {
                Uri uri = Uri.parse("market://details?id=" + "com.nexhthome");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the intent to the Play Store package makes it fail when that app is
                // missing, which sends control to the web fallback.
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback opens the same listing as a web page in any app that handles the https
            // link.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.nexhthome");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_google_play);
        initViews();
        setHintText(getApplication().getResources().getString(R.string.str_hint_back_half));
    }

    private void initViews() {

        vSetup = (TextView) findViewById(R.id.vSetup);
        tvHint = (TextView) findViewById(R.id.tv2);
        btnDownload = (Button) findViewById(R.id.vGoDownload);
        titleBar = (CustomTitleBarView) findViewById(R.id.title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        vSetup.setOnClickListener(new ClickHandler());
        btnDownload.setOnClickListener(new ClickHandler());
    }

    /**
     * Shows the hint text, highlighting the word "ugohome" in red if present.
     */
    private void setHintText(String str) {
        if (str.contains("ugohome")) {
            // The highlight covers exactly the keyword. A keyword starting at index 4 gets a span
            // from 4 to 11, since the word is seven characters long. Only the first occurrence is
            // coloured.
            int start = str.indexOf("ugohome");
            int end = start + "ugohome".length();
            SpannableString span = new SpannableString(str);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#EF2A2F"));
            span.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHint.setText(span);
        } else {
            tvHint.setText(str);
        }
    }

    @Override
    protected void applySystemInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.root), true, true);
    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.vSetup) {
                // Finishing comes before the exit animation, so the animation applies to this
                // activity's closing.
                onSetupDone();
            } else if (id == R.id.vGoDownload) {
                openGooglePlay();
            }
        }
    }
}
