/*
 * Lists the app's runtime permissions as cards, each showing whether it is granted and offering a
 * detail link. Tapping a card opens the app's system settings page, except the cloud storage card,
 * which shows an explanatory dialog. Tapping a detail text opens the agreement web page for a
 * topic key. initViews wires all listeners once in onCreate, while onResume recomputes every state
 * text so changes made in system settings show when the user returns. The storage card is shown
 * only below Android 10.
 */
package com.pelrelio.activity.more;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import util.ActivityUtils;

import click.ClickListener;


import logging.Logger;

import navigation.ActivityNavigator;

public class ActivityPermissionSettings extends BaseActivity {
    /**
     * One holder per card, filled in initViews and read by updateAllItemState; none is set before
     * onCreate has run.
     */
    private PermissionItemViews cameraItem;
    private PermissionItemViews cloudStorageItem;
    private PermissionItemViews locationItem;
    private PermissionItemViews micItem;
    private PermissionItemViews readPhoneStateItem;
    private PermissionItemViews storageItem;

    /**
     * Groups a card with its state label and detail link. The constructor takes them in the order
     * card, state, detail, which differs from the field order.
     */
    protected static class PermissionItemViews {
        public final CardView cardView;
        public final AppCompatTextView detailText;
        public final AppCompatTextView stateText;

        public PermissionItemViews(CardView cardView2, AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2) {
            this.cardView = cardView2;
            this.stateText = appCompatTextView;
            this.detailText = appCompatTextView2;
        }
    }

    private void initDefaults() {
    }

    private void initViews() {
        setTitleResWithBack(R.string.str_privacy_permission_settings);
        findViewByIdWithClick(R.id.btn_bar_back);
        // Each row is built from three ids in the same order: card, state text, detail text.
        this.cameraItem = new PermissionItemViews((CardView) findViewById(R.id.vCameraPermCard), (AppCompatTextView) findViewById(R.id.vCameraPermState), (AppCompatTextView) findViewById(R.id.vUserCameraDetail));
        this.micItem = new PermissionItemViews((CardView) findViewById(R.id.vMicPermCard), (AppCompatTextView) findViewById(R.id.vMicPermState), (AppCompatTextView) findViewById(R.id.vUserMicDetail));
        this.storageItem = new PermissionItemViews((CardView) findViewById(R.id.vStoragePermCard), (AppCompatTextView) findViewById(R.id.vStoragePermState), (AppCompatTextView) findViewById(R.id.vUserStorageDetail));
        this.locationItem = new PermissionItemViews((CardView) findViewById(R.id.vLocationPermCard), (AppCompatTextView) findViewById(R.id.vLocationPermState), (AppCompatTextView) findViewById(R.id.vUserLocationDetail));
        this.cloudStorageItem = new PermissionItemViews((CardView) findViewById(R.id.vCloudStorageCard), (AppCompatTextView) findViewById(R.id.vCloudStorageState), (AppCompatTextView) findViewById(R.id.vCloudStorageDetail));
        this.readPhoneStateItem = new PermissionItemViews((CardView) findViewById(R.id.vReadPhoneStatePermCard), (AppCompatTextView) findViewById(R.id.vReadPhoneStatePermState), (AppCompatTextView) findViewById(R.id.vReadPhoneStateDetail));
        this.cameraItem.cardView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhCameraPerm.vItemCard");
                // Card taps for the Android permissions all open the app's settings page; when the
                // user comes back, onResume shows the new state.
                ActivityUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        this.cameraItem.detailText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhCameraPerm.vItemDetail");
                // The string is the topic key for the agreement page; each row passes its own key
                // exactly as written, mixed case included.
                ActivityNavigator.openAgreementWeb(ActivityPermissionSettings.this, "camera");
            }
        });
        this.micItem.cardView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhMicPerm.");
                ActivityUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        this.micItem.detailText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhMicPerm.vItemDetail");
                ActivityNavigator.openAgreementWeb(ActivityPermissionSettings.this, "Microphone");
            }
        });
        this.storageItem.cardView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhStoragePerm.");
                ActivityUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        this.storageItem.detailText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhStoragePerm.vItemDetail");
                ActivityNavigator.openAgreementWeb(ActivityPermissionSettings.this, "fileStore");
            }
        });
        this.locationItem.cardView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhLocationPerm.");
                ActivityUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        this.locationItem.detailText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhLocationPerm.vItemDetail");
                ActivityNavigator.openAgreementWeb(ActivityPermissionSettings.this, "Location");
            }
        });
        this.cloudStorageItem.cardView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhCloudStoragePerm.vItemCard.");
                // The cloud storage card explains the feature in a dialog instead of opening
                // settings, and its confirm listener only logs.
                PwInfoDialog dialog = new PwInfoDialog(ActivityPermissionSettings.this.activityInstance);
                dialog.setMessage(ActivityPermissionSettings.this.getString(R.string.str_user_cloud_storage_use_content));
                dialog.hideTitle();
                dialog.setConfirmButton(null, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Logger.log("[ActivityPermissionSettings]onClick() OkBtn.");
                    }
                });
                dialog.show();
            }
        });
        this.cloudStorageItem.detailText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhCloudStoragePerm.vItemDetail.");
                ActivityNavigator.openAgreementWeb(ActivityPermissionSettings.this, "videoRecording");
            }
        });
        this.readPhoneStateItem.cardView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhReadPhoneStatePerm.");
                ActivityUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        this.readPhoneStateItem.detailText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhReadPhoneStatePerm.vItemDetail");
                ActivityNavigator.openAgreementWeb(ActivityPermissionSettings.this, "readPhoneState");
            }
        });
        // The storage rows are visible only below API 29. Elsewhere both card and detail link are
        // GONE, and updateAllItemState leaves their state text untouched.
        if (isLegacyStorage()) {
            this.storageItem.cardView.setVisibility(View.VISIBLE);
            this.storageItem.detailText.setVisibility(View.VISIBLE);
            return;
        }
        this.storageItem.cardView.setVisibility(View.GONE);
        this.storageItem.detailText.setVisibility(View.GONE);
    }

    // Storage permission only applies below Android 10.
    private static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT < 29;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_permission_settings);
        initDefaults();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("[ActivityPermissionSettings]onResume() called.");
        updateAllItemState();
    }

    private boolean isPermissionGranted(String permission) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED; any other value, such as -1 for
        // denied, counts as not granted.
        return ContextCompat.checkSelfPermission(this, permission) == 0;
    }

    /**
     * Runs on every resume and sets each state text to either opened or to-setting. The cloud
     * storage row has no granted state here and keeps whatever its layout shows.
     */
    private void updateAllItemState() {
        Logger.log("[ActivityPermissionSettings]updateAllItemState() called");
        if (isPermissionGranted("android.permission.CAMERA")) {
            this.cameraItem.stateText.setText((int) R.string.str_user_permission_opened);
        } else {
            this.cameraItem.stateText.setText((int) R.string.str_user_permission_to_setting);
        }
        if (isPermissionGranted("android.permission.RECORD_AUDIO")) {
            this.micItem.stateText.setText((int) R.string.str_user_permission_opened);
        } else {
            this.micItem.stateText.setText((int) R.string.str_user_permission_to_setting);
        }
        // Checked only where the storage card is visible, matching the visibility rule in
        // initViews.
        if (isLegacyStorage()) {
            if (isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.storageItem.stateText.setText((int) R.string.str_user_permission_opened);
            } else {
                this.storageItem.stateText.setText((int) R.string.str_user_permission_to_setting);
            }
        }
        // Only fine location counts, so a user who allows approximate location alone sees the
        // to-setting text.
        if (isPermissionGranted("android.permission.ACCESS_FINE_LOCATION")) {
            this.locationItem.stateText.setText((int) R.string.str_user_permission_opened);
        } else {
            this.locationItem.stateText.setText((int) R.string.str_user_permission_to_setting);
        }
        if (isPermissionGranted("android.permission.READ_PHONE_STATE")) {
            this.readPhoneStateItem.stateText.setText((int) R.string.str_user_permission_opened);
        } else {
            this.readPhoneStateItem.stateText.setText((int) R.string.str_user_permission_to_setting);
        }
    }

    @Override
    protected void onViewClicked(int id) {
        // The back bar button was registered for clicks in initViews; any other id is ignored.
        if (R.id.btn_bar_back == id) {
            Logger.log("[ActivityPermissionSettings]onClick() btn_bar_back.");
            onBackPressed();
        }
    }
}
