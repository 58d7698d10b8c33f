/*
 * Turns the cloud config's answer about a device that failed with error 500010 into a
 * manufacturer-error dialog on the fragment. Each path closes loading first, then posts through
 * the fragment's mainHandler: a non-empty URL for the login region gives the dialog with a link,
 * and an error, a failed check or an empty URL gives the dialog without one.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.text.TextUtils;

import app.locale.CloudConfig;

import util.StringUtils;

class CloudRegionCallback implements CloudConfig.JumpCallback {
    final BindIpcApStartFragment fragment;
    final String uuid;

    CloudRegionCallback(BindIpcApStartFragment fragment, String uuid) {
        this.fragment = fragment;
        this.uuid = uuid;
    }

    @Override
    public void onError() {
        fragment.activity.closeLoading();
        fragment.mainHandler.post(new RetryConfirmRunnable(this));
    }

    @Override
    public void onResult(boolean success, String cnUrl, String otherUrl) {
        fragment.activity.closeLoading();
        if (success) {
            // The region comes from the curkeyCountryPolitical preference, with "CN" when it is
            // empty; "CN" selects cnUrl and any other region selects otherUrl.
            String loginRegion = fragment.activity.getStringPref("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(loginRegion)) {
                loginRegion = "CN";
            }
            String url = loginRegion.equals("CN") ? cnUrl : otherUrl;
            if (!StringUtils.isNotEmpty(url)) {
                fragment.mainHandler.post(new RetryPostRunnable(this));
            } else {
                fragment.mainHandler.post(new RegionErrorRunnable(this, url));
            }
        } else {
            fragment.mainHandler.post(new RegionFallbackRunnable(this));
        }
    }
}
