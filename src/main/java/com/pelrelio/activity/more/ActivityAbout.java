/*
 * Shows the about screen for a signed-in user. onCreate finishes at once when there is no current
 * account; otherwise it loads a per-country cloud config, inflates the layout and hands off to
 * initViews. initViews wires the back button and the agreement rows, fills in the version line and
 * contact email, hides the manual-service block and three policy rows, and makes the manual
 * contact row copy its text to the clipboard. Row taps reach onViewClicked, which maps each view
 * id to a web page key or a settings screen.
 */
package com.pelrelio.activity.more;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.custom_view.CustomTitleBarView;

import app.locale.CloudConfig;
import app.locale.CloudConfigManager;

import util.ActivityUtils;
import util.ToastUtil;

import logging.Logger;

/**
 * 关于我们
 */
public class ActivityAbout extends BaseActivity {

    /**
     * Full text placed in the contact view by initViews, label included.
     */
    private String contactEmail = "Email:cloud_team@support.example";
    private String contactAddress = "1 Sample Road Springfield, ST 00000 \n" +
            "Tel: (555)-010-0000 \n" +
            "Fax: (555)-010-0001 \n" +
            "Email: support@vendor.example \n" +
            "Copyright © 2019 Sample Goods Ltd. All Rights Reserved";

    private TextView contactInfoView;
    private TextView appNameView;
    private LinearLayout manualServiceLayout;
    private TextView manualContactInfoView;
    private LinearLayout manualContactContainer;
    private TextView manualContactTypeView;
    private CloudConfig countryConfig;

    private void initViews() {
        CustomTitleBarView titleBar = (CustomTitleBarView) findViewById(R.id.title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logging.Logger.log("[ActivityAbout]LeftBtnClickListener title_bar.");
                onBackPressed();
            }
        });


        // findViewByIdWithClick registers these rows so their taps arrive in onViewClicked by id;
        // three of them are hidden further down, and a view that is GONE takes no taps.
        findViewByIdWithClick(R.id.vUserAgreementLayout);
        findViewByIdWithClick(R.id.vPrivacyPoliciesLayout);
        findViewByIdWithClick(R.id.vPermissionSettingLayout);
        findViewByIdWithClick(R.id.vPersonalInfoListLayout);
        findViewByIdWithClick(R.id.vSharingInfoListLayout);
        contactInfoView = (TextView) findViewById(R.id.tv_contact_information);

        findViewById(R.id.tv_contact);
        // onCreate already finishes the screen without an account, so this return only matters if
        // the account goes away in between; the title bar and row listeners above stay set, while
        // the version, contact text and visibility rules below are skipped.
        if (xmSystem.xmGetCurAccount() == null) {
            return;
        }
        String v = "v" + ActivityUtils.getVersionName(this);
        Logger.debug("Version", "---------nowversion " + v);
        appNameView = findViewById(R.id.about_appname);
        // The resource string receives "v" plus the version name, and the version code is appended
        // in parentheses; for example, name 2.3.1 and code 45 give the resource text around v2.3.1
        // followed by (45).
        appNameView.setText(String.format(getString(R.string.current_version), v)+"("+ ActivityUtils.getVersionCode(this)+")");

        contactInfoView.setText(contactEmail);
        contactInfoView.setText(contactEmail);

        manualServiceLayout = findViewById(R.id.ll_manual_service);
        manualContactInfoView = findViewById(R.id.tv_manual_contact_info);
        manualContactContainer = findViewById(R.id.ll_manual_contact_container);
        manualContactTypeView = findViewById(R.id.tv_manual_contact_type);
        // The manual-service block starts hidden, and nothing in this class shows it again.
        manualServiceLayout.setVisibility(View.GONE);

        View permissionSettingView = findViewById(R.id.vPermissionSettingLayout);
        View personalInfoView = findViewById(R.id.vPersonalInfoListLayout);
        View sharingInfoView = findViewById(R.id.vSharingInfoListLayout);

        // These entries are only shown in the Google Play channel build
        if (TextUtils.equals("othermarket", "googleplay")) {
            permissionSettingView.setVisibility(View.VISIBLE);
            personalInfoView.setVisibility(View.VISIBLE);
            sharingInfoView.setVisibility(View.VISIBLE);
        } else {
            // The two literals compared above differ, so TextUtils.equals returns false, this
            // branch is the one that runs, and the three rows stay hidden.
            permissionSettingView.setVisibility(View.GONE);
            personalInfoView.setVisibility(View.GONE);
            sharingInfoView.setVisibility(View.GONE);
        }

        // A tap copies whatever the manual contact text view currently shows as a plain-text clip
        // labelled "Label", then shows a success tip.
        manualContactContainer.setOnClickListener(new click.ClickListener() {
            @Override
            public void onSingleClick(View v) {
                ClipboardManager manager = ContextCompat.getSystemService(ActivityAbout.this, ClipboardManager.class);
                // ContextCompat.getSystemService yields null when the service is unavailable; the
                // tap is then only logged and nothing is copied.
                if (manager == null) {
                    Logger.record("[ActivityAbout]onThrottleClick() mLlManualContactContainer. manager is null.");
                    return;
                }
                CharSequence copy = manualContactInfoView.getText();
                ClipData clip = ClipData.newPlainText("Label", copy);
                manager.setPrimaryClip(clip);
                Logger.record("[ActivityAbout]onThrottleClick() mLlManualContactContainer. copy=[" + copy + "].");
                ToastUtil.showTip(ActivityAbout.this, R.string.copy_suc);
            }
        });
    }

    @Override
    protected void onViewClicked(int id) {
        // Each branch returns after handling its id, so at most one action runs per tap and an
        // unknown id does nothing; the string given to openAgreementWeb selects which agreement
        // page opens.
        if (id == R.id.vPrivacyPoliciesLayout) {
            logging.Logger.log("[ActivityAbout]onClick() vPrivacyPoliciesLayout.");
            navigation.ActivityNavigator.openAgreementWeb(activityInstance, "pravicy");
            return;
        }
        if (id == R.id.vUserAgreementLayout) {
            logging.Logger.log("[ActivityAbout]onClick() vUserAgreementLayout.");
            navigation.ActivityNavigator.openAgreementWeb(activityInstance, "provision");
            return;
        }
        if (R.id.vPermissionSettingLayout  == id) {
            logging.Logger.log("[ActivityAbout]onClick() vPermissionSettingLayout.");
            // Unlike the other rows, permission settings is a local screen, started directly and
            // followed by the exit transition.
            startActivity(new Intent(ActivityAbout.this, ActivityPermissionSettings.class));
            applyExitTransition();
            return;

        }
        if (R.id.vPersonalInfoListLayout  == id) {
            logging.Logger.log("[ActivityAbout]onClick() vPersonalInfoListLayout.");
            navigation.ActivityNavigator.openAgreementWeb(activityInstance, "PersonalInfo");
            return;
        }
        if (R.id.vSharingInfoListLayout  == id) {
            logging.Logger.log("[ActivityAbout]onClick() vSharingInfoListLayout.");
            navigation.ActivityNavigator.openAgreementWeb(activityInstance, "ThirdPartyInfo");
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account check comes before setContentView, so without an account the screen finishes
        // without inflating anything.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        String countryCode = xmSystem.xmGetUserLoginCountry();
        // TextUtils.isEmpty covers both null and the empty string, so a missing login country
        // falls back to CN for the config lookup.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "CN";
        }
        countryConfig = CloudConfigManager.getInstance(this, countryCode);
        // The layout must be inflated before initViews, which looks up every view by id.
        setContentView(R.layout.activity_about);
        initViews();
    }
}
