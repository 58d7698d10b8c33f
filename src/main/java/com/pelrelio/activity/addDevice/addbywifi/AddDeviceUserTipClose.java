/*
 * Final Wi-Fi setup step before the device search or IoT add screen. It holds the SSID, password
 * and key type taken from the intent, or from saved state after a restart. It also checks that the
 * server code for the user's country matches the account's current server. When the codes differ,
 * a non-cancelable dialog requires relocation and re-login. targetServerCode and relocateFailed
 * are shared between the async lookups and goToNextPage, which refuses to move on while either
 * indicates a problem. Preferences cache the detected country and a per-country server code, so
 * later visits can compare without a lookup. Result codes from the next screen are mapped onto
 * this activity's own result.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceConfigSearchActivity;
import com.pelrelio.activity.addDevice.addiot.AddIOTDeviceActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import country.CountryCodeManager;

import listener.ErrorCodeListener;

import geo.LocationHelper;

import logging.Logger;

import navigation.ActivityNavigator;

import params.CountryListParams;

import util.RegionResolver;
import util.ToastUtil;

public class AddDeviceUserTipClose extends BaseActivity implements View.OnClickListener, ErrorCodeListener {
    private String ssid;
    private String psw;
    private String keyType;
    /**
     * Set by changeLocation's callbacks. While it is true, goToNextPage repeats the lookup with
     * the displayed country instead of proceeding.
     */
    private boolean relocateFailed = false;
    /**
     * Server code resolved for the detected or chosen country. null means there is nothing to
     * compare, and checkServer passes.
     */
    private String targetServerCode;
    private TextView countryNameView;
    private boolean isAddIot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires both an initialized SDK and a logged-in account.
        if (!xmSystem.isInited() || null == xmSystem.xmGetCurAccount()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_add_device_user_tip_close);
        CountryCodeManager.getInstance().init(activityInstance.getApplicationContext());
        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        psw = intent.getStringExtra("psw");
        keyType = intent.getStringExtra("keyType");
        isAddIot = intent.getBooleanExtra("isaddiot", false);
        // The saved bundle is used only when the intent lacks ssid or keyType; psw is then taken
        // from the bundle as well.
        if ((null == ssid || null == keyType) && null != savedInstanceState) {
            ssid = savedInstanceState.getString("ssid");
            psw = savedInstanceState.getString("psw");
            keyType = savedInstanceState.getString("keyType");
        }
        addEventListener(this);
        init();
        // Must follow init, which assigns countryNameView; initCountry writes to it immediately.
        initCountry();
    }

    /**
     * Detects the country from the device location. An empty country, or the onLocation callback
     * with any result code, just closes the loading indicator. Otherwise the server code is
     * fetched and compared against serverCode, and the country is stored as the cached country for
     * the next initCountry.
     */
    private void chooseCountry(final String serverCode) {
        LocationHelper.getCountryFromLocation(this,
                new LocationHelper.LocationCallback() {
                    @Override
                    public void onCountry(final String country) {
                        if (TextUtils.isEmpty(country)) {
                            closeLoading();
                            return;
                        }
                        fetchServerCode(country, serverCode, true);
                        putStringPref("curkeyCountryPolitical", country);
                    }

                    @Override
                    public void onLocation(int rescode) {
                        closeLoading();
                    }
                });

    }

    /**
     * The SDK lookup receives no country argument. country is used only as the cache key and for
     * the displayed name. On success the result is compared with expectedServerCode: a mismatch
     * opens the relocate dialog, and a match shows the country's name.
     */
    private void fetchServerCode(final String country, final String expectedServerCode, final boolean recordForCurCountry) {
        OnXmListener xmListener = new OnXmListener<String>() {
            @Override
            public void onSuc(final String servercode) {
                targetServerCode = servercode;
                if (recordForCurCountry) {
                    // The cache key is the prefix plus the country, e.g. "keycountry2servecodeFR"
                    // for country "FR".
                    putStringPref("keycountry2servecode" + country, servercode);
                }
                if (!servercode.equals(expectedServerCode)) {
                    showRelocateDialog();
                } else {
                    // The text update is posted through handler, as are the other UI changes made
                    // from listener callbacks in this class.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            countryNameView.setText(CountryCodeManager.getInstance().getCountryName(country));
                        }
                    });
                }
                closeLoading();
            }

            @Override
            public void onErr(XmErrInfo err) {
                 closeLoading();
            }
        };
        xmSystem.xmParseCountryCodeToServerCode(this, xmListener);
    }

    /**
     * Resolves a server code for a country the user picked, and asks for re-login when it differs
     * from the current server. relocateFailed records the outcome, which goToNextPage uses to
     * retry instead of moving on. showError decides whether a failure is dispatched as an error
     * event. The SDK reads the country from the stored region, so the picked one is stored for the
     * lookup and the previous one is put back on its answer.
     */
    private void changeLocation(final String country, final boolean showError) {
        final String lastCountry = RegionResolver.getCountryCode();
        // Both callers pass a display name (the picker's mapped name or the text view's text). The
        // name is turned back into a code before being stored as the region.
        RegionResolver.update(CountryCodeManager.getInstance().getCountryCode(country));
        showLoading();
        Logger.debug("Reloc", "===changeLocTogetServerCode=======");
        OnXmListener xmListener = new OnXmListener<String>() {
            @Override
            public void onSuc(final String servercode) {
                RegionResolver.update(lastCountry);
                relocateFailed = false;
                targetServerCode = servercode;
                final String curServercode = xmSystem.xmGetServerCode();
                // The re-login dialog appears only when the resolved code differs from the current
                // server. A matching code just clears relocateFailed.
                if (!servercode.equals(curServercode)) {
                    Logger.debug("Reloc", "===showMustReLoginDialog=======");
                    showReLoginDialog(country);
                }
                closeLoading();
            }

            @Override
            public void onErr(XmErrInfo err) {
                RegionResolver.update(lastCountry);
                relocateFailed = true;
                if (showError) {
                    dispatchEvent(err.errId, err.errCode);
                }
                closeLoading();
            }
        };
        this.xmSystem.xmParseCountryCodeToServerCode(this, xmListener);


    }

    /**
     * Shows the login country, or "CN" when none is set. It stops there when the config type is 3.
     * Otherwise it picks one of three paths: no cached country starts location detection; a cached
     * country without a cached code starts a lookup; both cached compares directly, with no
     * network call.
     */
    private void initCountry() {
        showLoading();
        String countryPolitical = getStringPref("curkeyCountryPolitical", "");
        String servercode = getStringPref("keycountry2servecode" + countryPolitical, "");
        String curservercode = xmSystem.xmGetServerCode();
        String lastCountry = xmSystem.xmGetUserLoginCountry();
        final int configType = xmSystem.xmGetServercodeConfigType();
        if (TextUtils.isEmpty(lastCountry)) {
            lastCountry = "CN";
        }
        // Displays the account's login country, which can differ from the cached detected country.
        countryNameView.setText(CountryCodeManager.getInstance().getCountryName(lastCountry));
        if (configType == 3) {
            closeLoading();
            return;
        }
        if (TextUtils.isEmpty(countryPolitical)) {
            chooseCountry(curservercode);
            return;
        }
        if (TextUtils.isEmpty(servercode)) {
            fetchServerCode(countryPolitical, curservercode, true);
            return;
        }
        targetServerCode = servercode;
        if (!servercode.equals(curservercode)) {
            showRelocateDialog();
        }
        closeLoading();
    }

    /**
     * The dialog cannot be cancelled and has only a positive button, so the only way forward is
     * relocation.
     */
    private void showRelocateDialog() {
        Logger.log("AddDeviceUserTip", "showMustRelocateDialog switchServer" + Logger.getCallerInfo());
        Logger.debug("Reloc", "===showMustRelocateDialog=======");
        handler.post(new Runnable() {
            @Override
            public void run() {
                PwInfoDialog dg = new PwInfoDialog(getContext());
                dg.setCancelable(false);
                dg.setContentText(R.string.add_relocate_tip)
                        .setPositiveButton(R.string.login_again, new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The NeedReLogin flag is stored before relocation starts.
                                putBooleanPref("NeedReLogin", true);
                                relocateToCurrent();
                            }
                        });
                dg.show();
            }
        });

    }

    /**
     * Relocates the account to the given server and closes with result 2 on success.
     */
    private void sysRelocate(final String servercode) {
        showLoading();
        Logger.debug("sysRelocate in AddDeviceUserTipClose", "===sysRelocate=======" + servercode);
        // The servercode argument is only logged; the relocation call receives just the listener.
        // A false return closes the loading indicator right away.
        if (!xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(String result) {
                Logger.info("sysRelocate2", "===onSuc=======, servercode: setServerCode %s", result);
                Logger.debug("Reloc", "===onSuc(=======");
                setResult(2);
                finish();
            }

            @Override
            public void onErr(XmErrInfo err) {
                Logger.debug("Reloc", "===onErr(=======" + err.toString());
                // An error that dispatchEvent does not handle falls back to a generic toast.
                if (!AddDeviceUserTipClose.this.dispatchEvent(err.errId, err.errCode)) {
                    ToastUtil.show(AddDeviceUserTipClose.this, R.string.operate_err);
                }
                closeLoading();
            }
        })) {
            closeLoading();
        }
    }

    /**
     * Success finishes without setting a result. Failure shows the relocate dialog again, so the
     * dialog keeps returning until relocation succeeds.
     */
    private void relocateToCurrent() {
        Logger.debug("Reloc", "===toCurLocation=======");
        showLoading();
        xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(String servercode) {
                Logger.info("toCurLocation", "===onSuc=======, servercode:setServerCode  %s", servercode);
                finish();
            }

            @Override
            public void onErr(XmErrInfo err) {
                Logger.debug("Reloc", "===XmErrInfo=======" + err.toString());
                if (!dispatchEvent(err.errId, err.errCode)) {
                    ToastUtil.show(AddDeviceUserTipClose.this, R.string.operate_err);
                }
                closeLoading();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRelocateDialog();
                    }
                });
            }
        });
    }

    /**
     * Returns false and asks for relocation when the target server differs from the current one.
     */
    public boolean checkServer() {
        Logger.debug("CheckServer", "mCurTargetServercode :" + targetServerCode);
        // A null target always passes; only a known, differing code blocks.
        if (null != targetServerCode &&
                !targetServerCode.equals(xmSystem.xmGetServerCode())) {
            showRelocateDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * country is the code returned by the picker. Its name is shown at once, then looked up with
     * showError false, so a failed lookup only sets relocateFailed without any message.
     */
    public void onCountrySelected(String country) {
        final String countryName = CountryCodeManager.getInstance().getCountryName(country);
        handler.post(new Runnable() {
            @Override
            public void run() {
                countryNameView.setText(countryName);
            }
        });
        changeLocation(countryName, false);
    }

    /**
     * Confirm stores NeedReLogin and the chosen country as region, then relocates. Cancel restores
     * the displayed name and targetServerCode from the cached country; a missing cached code sets
     * the target to null, so checkServer stops blocking.
     */
    public void showReLoginDialog(final String country) {
        Logger.log("AddDeviceUserTip", "showMustReLoginDialog switchServer");
        handler.post(new Runnable() {
            @Override
            public void run() {
                PwInfoDialog dg = new PwInfoDialog(getContext());
                dg.setCancelable(false);
                dg.setContentText(R.string.add_relocate_tip)
                        .setPositiveButton(R.string.login_again, new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                putBooleanPref("NeedReLogin", true);
                                // Despite its name, servercode holds the country code from
                                // CountryCodeManager; that value becomes the region and the
                                // argument to sysRelocate.
                                String servercode = CountryCodeManager.getInstance().getCountryCode(country);
                                RegionResolver.update(servercode);
                                sysRelocate(servercode);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogCancelListener() {
                            @Override
                            public void onCancel() {
                                String lastCountry = getStringPref("curkeyCountryPolitical", "");
                                countryNameView.setText(CountryCodeManager.getInstance().getCountryName(lastCountry));
                                String cachedCode = getStringPref("keycountry2servecode" + lastCountry, "");
                                targetServerCode = TextUtils.isEmpty(cachedCode) ? null : cachedCode;
                            }
                        });
                dg.show();
            }
        });

    }

    /**
     * Tapping the country name opens the picker. Only result code 101, carrying a "countryCode"
     * extra, changes the country; every other result is ignored.
     */
    public void init() {
        findViewByIdWithClick(R.id.btn_bar_back);
        Button btnSetNetNext = (Button) findViewById(R.id.btn_set_net_next);
        btnSetNetNext.setOnClickListener(this);
        TextView barTitle = (TextView) findViewById(R.id.tv_bar_title);
        barTitle.setText(R.string.network_configuration);
        // The IoT flow hides the tips text.
        if(isAddIot){
            TextView tvTips = (TextView) findViewById(R.id.tv_tips);
            tvTips.setVisibility(View.GONE);
        }
        countryNameView = (TextView) findViewById(R.id.tv_countryname);
        countryNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryListParams params = new CountryListParams(false);
                ActivityNavigator.launchCountryChoice(activityInstance, params, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int i, int i1, Intent intent) {
                        switch (i1) {
                            case 101:
                                String country = intent.getStringExtra("countryCode");
                                onCountrySelected(country);
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("activity", "setwifi onActivityResult " + requestCode + " " + resultCode);
        switch (requestCode) {
            // Request code 10101 comes from goToNextPage. Child result 1 passes on 1; results 2, 3
            // and 5 become 2; results 6 and 7 close without a result. Any other code keeps this
            // screen open.
            case 10101:
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        applyEnterTransition();
                        break;
                    case 2:
                        setResult(2);
                        finish();
                        break;
                    case 3:
                        setResult(2);
                        finish();
                        break;
                    case 5:
                        setResult(2);
                        finish();
                        break;
                    case 6:
                    case 7:
                        finish();
                        applyEnterTransition();
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_set_net_next) {
            // The loading indicator shown here is closed by goToNextPage when checkServer blocks,
            // or by changeLocation's callbacks on the retry path.
            showLoading();
            goToNextPage();
        }
    }

    @Override
    public boolean onErrorCode(int apiType, int errorCode) {
        return false;
    }

    /**
     * The server check runs first, then relocateFailed. For example, a known target differing from
     * the current server opens the relocate dialog and returns before relocateFailed is read.
     */
    public void goToNextPage() {
        if (!checkServer()) {
            closeLoading();
            return;
        }
        if (!relocateFailed) {
            try {
                Intent intent = new Intent();
                if (isAddIot) {
                    intent.setClass(this, AddIOTDeviceActivity.class);
                } else {
                    intent.setClass(this, AddDeviceConfigSearchActivity.class);
                }

                intent.putExtra("ssid", ssid);
                intent.putExtra("psw", psw);
                intent.putExtra("keyType", keyType);
                // The next screen receives the same four extras this activity was started with.
                intent.putExtra("isaddiot", isAddIot);
                startActivityForResult(intent, 10101);
                applyExitTransition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Retries the lookup with showError true, so a failure is reported. After a success
            // the user must tap next again to proceed.
            changeLocation(countryNameView.getText().toString(), true);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.print("[AddDeviceUserTipClose][activity]config onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString("ssid", ssid);
        outState.putString("psw", psw);
        // isAddIot is not saved; onCreate reads it from the intent every time.
        outState.putString("keyType", keyType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
