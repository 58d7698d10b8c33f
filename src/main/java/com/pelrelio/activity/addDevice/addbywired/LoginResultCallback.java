/*
 * Handles the manufacturer login check and always ends in the manufacturer error dialog. Only an
 * okay result with a non-empty URL for the user's region adds the open-link option; errors, a
 * not-okay result and an empty URL show the dialog without a link.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.text.TextUtils;

import app.locale.CloudConfig;

import util.StringUtils;

class LoginResultCallback implements CloudConfig.JumpCallback {
    final AddDeviceByWiredConnectActivity activity;
    final String manufacturer;
    LoginResultCallback(AddDeviceByWiredConnectActivity a, String m) { activity = a; manufacturer = m; }
    @Override
    public void onError() {
        activity.closeLoading();
        activity.handler.post(new ShowErrorDialogTask(this));
    }
    @Override
    public void onResult(boolean okay, String urlCn, String urlEn) {
        activity.closeLoading();
        if(okay) {
            // A missing country preference counts as "CN"; "CN" selects urlCn, and any other
            // country selects urlEn.
            String country = activity.getStringPref("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(country)) {
                country = "CN";
            }
            String url = country.equals("CN")?urlCn:urlEn;
            if(!StringUtils.isNotEmpty(url)){
                activity.handler.post(new ShowErrorDialogRetryTask(this));
            }else{
                activity.handler.post(new ShowOpenUrlErrorTask(this, url));
            }
        }else {
            activity.handler.post(new ShowErrorFallbackTask(this));
        }
    }
}
