package com.pelrelio.activity.ad;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.base.BaseActivity;

import app.ads.AdInitializer;
import logging.Logger;

/**
 * The splash-ad screen, opened by OpenSelectActivity when an ad is due and by the application when
 * it comes back from the background. Showing an ad needs the ad SDK, which this build does not
 * carry (AdInitializer reports ads disabled), so the screen moves on at once to the splash
 * screen, where OpenSelectActivity goes when no ad is shown.
 */
public class SplashAdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean adEnabled = AdInitializer.isAdEnabled(getApplicationContext());
        Logger.log("[SplashAdActivity]onCreate() adEnabled=[" + adEnabled + "], no ad to show, go to splash.");
        gotoSplash();
    }

    /** Starts the splash screen in a fresh task, passing on this screen's extras, and closes. */
    private void gotoSplash() {
        Intent intent = new Intent(this, V2SpalshActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        applyExitTransition();
    }
}
