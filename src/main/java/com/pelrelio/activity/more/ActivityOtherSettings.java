/*
 * Shows the app settings screen, whose one live control is a switch that turns ads on or off.
 * onCreate inflates the layout first; initViews then finds views under root_layout, sets the title
 * and back button, and has initAdEnableItem bind the switch to AdSettings. The switch shows the
 * inverse of the stored closed flag and writes the inverse back on each change.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import ad.AdSettings;

import logging.Logger;

public class ActivityOtherSettings extends BaseActivity {
    private AdEnableViews adEnableItem;

    /**
     * Holds the ad row's views, looked up once under the given root; a field is null if its id is
     * missing from that layout.
     */
    static class AdEnableViews {
        public final PwSwitch adSwitch;
        public final AppCompatTextView adText;
        public final RelativeLayout adLayout;
        public final ViewGroup root;

        public AdEnableViews(ViewGroup root2) {
            this.root = root2;
            this.adLayout = (RelativeLayout) root2.findViewById(R.id.ad_enable_layout);
            this.adText = (AppCompatTextView) root2.findViewById(R.id.ad_enable_text);
            this.adSwitch = (PwSwitch) root2.findViewById(R.id.ad_enable_switch);
        }
    }

    private void initDefaults() {
    }

    private void initViews() {
        // Must run after setContentView, since root_layout is looked up in the inflated layout.
        this.adEnableItem = new AdEnableViews((ViewGroup) findViewById(R.id.root_layout));
        setTitleResWithBack(R.string.app_setting);
        findViewByIdWithClick(R.id.btn_bar_back);
        initAdEnableItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_other_settings);
        initDefaults();
        initViews();
    }

    private void initAdEnableItem() {
        boolean adClosed = AdSettings.isAdClosed(this);
        Logger.log("[ActivityOtherSettings]initAdEnableItem adClosed=[" + adClosed + "].");
        // The switch means ads enabled, so it starts as the negation of adClosed: a stored closed
        // flag of true shows the switch off.
        this.adEnableItem.adSwitch.setState(!adClosed);
        this.adEnableItem.adSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean on) {
                boolean adClosed = !on;
                Logger.log("[ActivityOtherSettings]mAdEnableSwitch::onStateChange() changeTo=[" + on + "], closeAd=[" + adClosed + "].");
                // Each toggle is saved straight away; nothing else on this screen writes the flag.
                AdSettings.setAdClosed(ActivityOtherSettings.this, adClosed);
            }
        });
    }

    @Override
    protected void onViewClicked(int id) {
        // The back bar button was registered for clicks in initViews; other ids are ignored.
        if (id == R.id.btn_bar_back) {
            Logger.log("[ActivityOtherSettings]onClick() btn_bar_back.");
            onBackPressed();
        }
    }
}
