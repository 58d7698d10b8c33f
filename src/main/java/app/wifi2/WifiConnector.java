/*
 * Guides Wi-Fi setup through a chain of dialogs before saving credentials: connectWithFreqCheck
 * needs a non-empty SSID and may warn about 5 GHz, verifyPasswordLength may warn about a long
 * password, confirmEmptyPassword asks before accepting an empty one, and saveWifiCredentials
 * stores them and calls the callback. Each step continues only from the previous dialog's confirm
 * button, or directly when no dialog is needed, and the cancel buttons do nothing, so cancelling
 * means the callback is never called. postEvent and syncTimezone stand apart: one posts a
 * RefreshEvent, the other sends a computed timezone type to a device.
 */
package app.wifi2;

import android.content.Context;

import bus.EventBus;
import event.RefreshEvent;
import app.task.FetchTask;
import util.DeviceHelper;
import util.ToastUtil;
import app.wifi.WifiCredentialStore;

import com.pelrelio.R;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class WifiConnector {
    /**
     * 第一步：密码超过40字节时提示密码长度
     */
    private static void verifyPasswordLength(Context context, String ssid, String password, boolean isNeedAlertPasswordTooLongToast, ConnectCallback mCallback) {
        // With the flag off, no length warning is shown and the chain moves to the empty-password
        // step.
        if (!isNeedAlertPasswordTooLongToast) {
            confirmEmptyPassword(context,ssid,password,mCallback);
        } else {
            int len = 0;
            if (password != null && !password.isEmpty()) {
                // getBytes uses the platform default charset, UTF-8 on Android, so the limit
                // counts bytes: 14 three-byte characters make 42 bytes and show the warning.
                len = password.getBytes().length;
            }
            if (len > 40) {
                final PwInfoDialog infoDialog = new PwInfoDialog(context);
                infoDialog.setMessage(R.string.add_wifi_ssid_more19_tip);
                // The dialog has only a confirm button, and confirming continues, so a long
                // password is warned about but still saved.
                infoDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmEmptyPassword(context,ssid,password,mCallback);
                    }
                });
                infoDialog.show();
            } else {
                confirmEmptyPassword(context,ssid,password,mCallback);
            }
        }
    }

    /**
     * 第二步，提示密码为空的逻辑
     */
    private static void confirmEmptyPassword(Context context, String ssid, String password, ConnectCallback mCallback) {
        // null and an empty string both give a length of 0.
        int len = 0;
        if (password != null && !password.isEmpty()) {
            len = password.getBytes().length;
        }
        if (len <= 0) {
            PwInfoDialog infoDialog = new PwInfoDialog(context);
            infoDialog.setMessage(R.string.wifi_psw_null);
            infoDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming saves the empty or null password as is.
                    saveWifiCredentials(context,ssid,password,mCallback);
                }
            });
            infoDialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                }
            });
            infoDialog.show();
        } else {
            saveWifiCredentials(context,ssid,password,mCallback);
        }
    }

    /**
     * 连接WiFi，默认检查5G频段
     */
    public static void connect(final Context context, final String ssid, final String password,final  boolean isNeedAlertPasswordTooLongToast, final ConnectCallback callback) {
        // Same as connectWithFreqCheck with the 5 GHz warning turned on.
        connectWithFreqCheck(context,ssid,password,isNeedAlertPasswordTooLongToast,true,callback);
    }

    /**
     * 如果处于5G频段则提示，不是则走密码长度检查
     */
    public static void connectWithFreqCheck(final Context context, final String ssid, final String password,final  boolean isNeedAlertPasswordTooLongToast, boolean isNeedAlertIs5G, final ConnectCallback callback) {
        DeviceHelper deviceHelper = new DeviceHelper(context);
        // A null or empty SSID only shows a toast; no dialog appears and the callback is not
        // called.
        if ((ssid != null) && (!ssid.isEmpty())){
            if (isNeedAlertIs5G&&deviceHelper.isFiveGhz(ssid)) {
                PwInfoDialog dia = new PwInfoDialog(context);
                dia.setMessage(R.string.add_device_wifi_maybe_5g);
                dia.setCancelButtonText(null, new DialogCancelListener() {

                    @Override
                    public void onCancel() {
                    }
                });
                dia.setConfirmButtonText(null, new DialogConfirmListener() {

                    @Override
                    public void onConfirm() {
                        verifyPasswordLength(context,ssid,password,isNeedAlertPasswordTooLongToast,callback);                    }
                });
                dia.show();
            } else {
                verifyPasswordLength(context,ssid,password,isNeedAlertPasswordTooLongToast,callback);
            }
        }else {
            ToastUtil.show(context, R.string.no_network_is_available_please_connect_to_wifi_first);
        }
    }

    /**
     * 保存wifi
     */
    private static void saveWifiCredentials(Context context, String ssid, String password, ConnectCallback callback) {
        WifiCredentialStore.saveCredentials(context,ssid,password);
        // callback must be non-null, since it is called here without a check.
        callback.onSuccess();
    }

    public static void postEvent(Context context) {
        RefreshEvent refreshEvent = new RefreshEvent();
        // Posts a new RefreshEvent each call on the shared EventBus instance.
        EventBus.getInstance().post(refreshEvent);
    }

    public static void syncTimezone(final XmDevice device) {
        // The work runs as a Runnable handed to FetchTask.submit rather than inline on the caller.
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt during the 4000 ms wait lands in the catch, so the timezone is
                    // not sent.
                    Thread.sleep(4000L);
                    int tzType = TimezoneUtils.getZoneType(XmTimezone.TimeZoneArrays);
                    XmTimezone timezone = new XmTimezone();
                    timezone.setZoneType(tzType);
                    // The target is found by the device's camera id; both listener methods are
                    // empty, so success or failure is not reported.
                    SdkRegistry.getInstance().xmGetInfoManager(device.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                        }
                    }, timezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
