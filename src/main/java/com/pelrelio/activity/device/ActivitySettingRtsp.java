/*
 * Shows a camera's ONVIF switch and network address, and lets the user edit them. On creation it
 * chains three steps through DeviceActionListener.next: a firmware check that decides whether the
 * password link may appear, a background read of the ONVIF state, and a load of the network config
 * that only runs when that state is 1. The loading dialog closes at the end of that chain.
 * deviceNetConfig is the shared state: SDK callbacks and FetchTask workers replace or clear it,
 * and refreshNetInfo renders it on the UI thread and rebinds the action text to retrieve or
 * modify. Turning ONVIF on reloads the config and turns a DHCP address into a static one; turning
 * it off hands addressing back to DHCP.
 */
package com.pelrelio.activity.device;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import helpers.IpUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmNetworkInfo;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmNetConfigListener;

import feature.CloudFeatureUtils;

import navigation.ActivityNavigator;

import util.ToastUtil;

import params.LampInfo;

import app.task.FetchTask;

import click.ClickListener;

import listener.DeviceActionListener;

public class ActivitySettingRtsp extends BaseActivity
{
    /**
     * Holds the widgets looked up once from the decor view in onCreate; the rest of the activity
     * reaches its views through this holder instead of calling findViewById again.
     */
    private static class RtspViews
    {
        private ImageButton backButton;
        private FrameLayout rightContainer;
        private AutoFitTextView nextTitle;
        private AutoFitTextView titleText;
        private LinearLayout renameLayout;
        private TextView changePwdText;
        private PwSwitch onvifSwitch;
        private EditText ipAddressEdit;
        private LinearLayout settingIpLayout;
        private TextView getFailTip;
        private TextView ipMaskText;
        private TextView changeOrGetText;

        public RtspViews(View root)
        {
            backButton = root.findViewById(R.id.btn_bar_back);
            rightContainer = root.findViewById(R.id.tv_bar_right_container);
            nextTitle = root.findViewById(R.id.btn_common_title_next);
            titleText = root.findViewById(R.id.tv_bar_title);
            renameLayout = root.findViewById(R.id.lay_rename);
            onvifSwitch = root.findViewById(R.id.vSwitch);
            changePwdText = root.findViewById(R.id.vChangeOnvifPwd);
            settingIpLayout = root.findViewById(R.id.vSettingIp);
            ipMaskText = root.findViewById(R.id.vIpMask);
            ipAddressEdit = root.findViewById(R.id.vIpAddress);
            getFailTip = root.findViewById(R.id.vGetFailTip);
            changeOrGetText = root.findViewById(R.id.vChangeOrGet);
        }
    }

    /**
     * Camera identity read from the launching intent; its cameraId selects the device for every
     * SDK call in this activity, and the whole object is handed on to the password screen.
     */
    LampInfo deviceParams;
    /**
     * Last network config known for the camera, or null when it has not been loaded or has been
     * cleared around a DHCP change. SDK callbacks and FetchTask workers write it, and
     * refreshNetInfo reads it on the UI thread.
     */
    XmDeviceNetworkConfig deviceNetConfig;
    RtspViews views;
    /**
     * Set by checkCameraVersion before the ONVIF state is first drawn; updateOnvifSwitch shows the
     * password link only when this is true and the switch is on. It stays false if the version
     * request fails.
     */
    boolean cameraVersionSupported = false;

    /**
     * Bound to the action text while no config is shown. It reloads the config, which may also
     * turn a DHCP address into a static one, and closes the loading dialog when that chain calls
     * next.
     */
    View.OnClickListener retrieveListener = new ClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            showLoading();
            loadNetConfig(new DeviceActionListener()
            {
                @Override
                public void cancel()
                {

                }

                @Override
                public void next()
                {
                    dismissWaitingDialog();
                }
            });

        }
    };

    /**
     * Bound to the action text once a config with network info is shown. It checks the typed
     * address against the current subnet and sends it as a static IP.
     */
    View.OnClickListener modifyListener = new ClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            showLoading();


            // Works on a copy so deviceNetConfig keeps the last confirmed values if the request
            // fails or conflicts. A null deviceNetConfig throws inside the try, the exception is
            // caught, and the method ends below with the dialog closed.
            XmDeviceNetworkConfig modifyConfig = null;
            try
            {
                modifyConfig = deviceNetConfig.clone();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (null == modifyConfig)
            {
                dismissWaitingDialog();
                return;
            }
            // A parse result of 0 is treated as unreadable input and refused before any range
            // check.
            int tempIp = IpUtil.ipToInt(views.ipAddressEdit.getText().toString());
            if (tempIp == 0)
            {
                ToastUtil.show(activityInstance, R.string.psw_format_error);
                dismissWaitingDialog();
                return;
            }

            // The bounds come from the device's current address and mask, not from the typed one,
            // and they are computed on byte-reversed values; the typed address is reversed the
            // same way before it is compared. For a reversed mask of 0xFFFFFF00 and a reversed
            // network part of 0xC0A80100, ~mask is 0xFF. That makes maxIp 0xC0A80100 + 0xFF - 1 =
            // 0xC0A801FE and minIp 0xC0A80102, so host parts 2 to 254 pass, and the network
            // address, host 1 and the all-ones host are refused.
            int subNet = deviceNetConfig.getMask();
            int subNetReverse = Integer.reverseBytes(subNet);
            int ip = deviceNetConfig.getIp();
            int maxIp = (ip & subNet);
            maxIp = Integer.reverseBytes(maxIp);
            maxIp = maxIp + ~subNetReverse - 1;
            int tempIpReverse = Integer.reverseBytes(tempIp);
            int minIp = (ip & subNet);
            minIp = Integer.reverseBytes(minIp) + 2;
            if (tempIpReverse < minIp || tempIpReverse > maxIp)
            {
                ToastUtil.show(activityInstance, R.string.not_valid_ip);
                dismissWaitingDialog();
                return;
            }

            // The request turns DHCP off and fixes the typed address on the copy only.
            modifyConfig.setDhcpEnable(0);
            modifyConfig.setIp(tempIp);
            modifyConfig.resetResultData();

            // Captured so the success callback can adopt exactly the config that was sent.
            final XmDeviceNetworkConfig requestConfig = modifyConfig;
            xmSystem.xmGetInfoManager(deviceParams.cameraId).
                    xmSetDeviceNetConfig(modifyConfig, new OnXmNetConfigListener()
                    {
                        @Override
                        public void onSuc(XmDeviceNetworkConfig xmDeviceNetworkConfig)
                        {
                            // A null reply counts as failure: deviceNetConfig is left unchanged,
                            // but the fields are still re-rendered below, which resets the edit
                            // box to the old address.
                            if (null == xmDeviceNetworkConfig)
                            {
                                ToastUtil.show(activityInstance, R.string.set_fail);
                            }
                            else
                            {
                                int ipState = xmDeviceNetworkConfig.getIpState();
                                // On an address conflict only the conflict flag is copied onto the
                                // old config, so the field falls back to the old address and the
                                // conflict tip appears. Any other state adopts the sent config as
                                // current.
                                if (ipState == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT)
                                {
                                    deviceNetConfig.setIpState(ipState);
                                }
                                else
                                {
                                    deviceNetConfig = requestConfig;
                                    ToastUtil.show(activityInstance, R.string.set_suc);
                                }
                            }

                            // Rendering and closing the dialog are posted to the UI thread because
                            // refreshNetInfo touches views.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                    refreshNetInfo();
                                    dismissWaitingDialog();
                                }
                            });

                        }

                        // On error deviceNetConfig and the shown fields stay as they were; only
                        // the toast and the dialog change.
                        @Override
                        public void onErr(XmErrInfo xmErrInfo)
                        {
                            ToastUtil.show(activityInstance, R.string.set_fail);
                            dismissWaitingDialog();
                        }
                    });
        }
    };

    /**
     * Posts closeLoading to the UI thread, so SDK callbacks and FetchTask workers can both end a
     * chain with it.
     */
    private void dismissWaitingDialog()
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                closeLoading();
            }
        });
    }

    /**
     * Wires the back button, the ONVIF switch and the password link. The action text is not bound
     * here; refreshNetInfo binds it according to the loaded config.
     */
    private void bindListeners()
    {
        views.backButton.setOnClickListener(new ClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                finish();
                applyEnterTransition();
            }
        });

        views.onvifSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener()
        {

            @Override
            public void onStateChanged(boolean state)
            {
                // Each user toggle runs the whole switch sequence. switchOnvif opens the loading
                // dialog, and this next call closes it.
                switchOnvif(state, new DeviceActionListener()
                {
                    @Override
                    public void cancel()
                    {

                    }

                    @Override
                    public void next()
                    {
                        dismissWaitingDialog();
                    }
                });
            }
        });

        views.changePwdText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityNavigator.launchOnvifChangePwd(activityInstance, deviceParams);
            }
        });


    }

    /**
     * Hides the IP section until updateOnvifSwitch reports ONVIF as on.
     */
    private void initViews()
    {
        views.titleText.setText(deviceParams.deviceName);
        views.changePwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        views.changePwdText.getPaint().setAntiAlias(true);//抗锯齿
        views.settingIpLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches the camera's network config, stores it and renders it. If the camera uses DHCP, it
     * sends back a copy with DHCP off and the same address, so that address becomes static. The
     * listener's next is called exactly once on every path, errors included, so callers in a chain
     * always get to close their dialog.
     */
    private void loadNetConfig(final DeviceActionListener listener)
    {
        xmSystem.xmGetInfoManager(deviceParams.cameraId).xmGetDeviceNetConfig(new OnXmListener<XmDeviceNetworkConfig>()
        {

            @Override
            public void onSuc(XmDeviceNetworkConfig xmDeviceNetworkConfig)
            {
                // Stored before the null check, so a null result also clears the old config and
                // the screen falls back to Retrieve.
                deviceNetConfig = xmDeviceNetworkConfig;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        refreshNetInfo();
                    }
                });

                XmDeviceNetworkConfig setConfig = null;
                if (null == deviceNetConfig)
                {
                    listener.next();
                    return;
                }
                // A static address needs no further request.
                if (!deviceNetConfig.getDhcpEnable())
                {
                    listener.next();
                    return;
                }
                try
                {
                    setConfig = deviceNetConfig.clone();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (null == setConfig)
                {
                    listener.next();
                    return;
                }
                // Same address with DHCP off: the current address is kept but is no longer
                // assigned by DHCP.
                int tempIp = deviceNetConfig.getIp();

                setConfig.setDhcpEnable(0);
                setConfig.setIp(tempIp);

                final XmDeviceNetworkConfig requestConfig = setConfig;


                xmSystem.xmGetInfoManager(deviceParams.cameraId).xmSetDeviceNetConfig(setConfig, new OnXmNetConfigListener()
                {
                    @Override
                    public void onSuc(XmDeviceNetworkConfig xmDeviceNetworkConfig)
                    {
                        // A null reply leaves deviceNetConfig as loaded and skips a second
                        // refresh; the refresh posted above already shows it.
                        if (null == xmDeviceNetworkConfig)
                        {
                            ToastUtil.show(activityInstance, R.string.set_fail);
                            listener.next();
                            return;
                        }
                        int ipState = xmDeviceNetworkConfig.getIpState();
                        // As in modifyListener, a conflict only flags the old config; otherwise
                        // the sent config becomes current.
                        if (ipState == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT)
                        {
                            deviceNetConfig.setIpState(ipState);
                        }
                        else
                        {
                            deviceNetConfig = requestConfig;
                        }

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                refreshNetInfo();
                            }
                        });

                        listener.next();
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo)
                    {
                        ToastUtil.show(activityInstance, R.string.set_fail);
                        listener.next();
                    }
                });


            }

            // Leaves deviceNetConfig unchanged, so the refresh shows whatever was there, which is
            // the Retrieve state when it was null.
            @Override
            public void onErr(XmErrInfo xmErrInfo)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshNetInfo();
                    }
                });

                listener.next();
            }
        });
    }


    /**
     * Reads the ONVIF state on a FetchTask worker, because XmGetDeviceOnvifState returns its
     * result directly, and draws it for any non-null result. Only state 1 continues the chain. A
     * null setting or any other state closes the dialog and stops, so the network config is never
     * loaded while ONVIF is off.
     */
    private void checkOnvifState(final DeviceActionListener listener)
    {
        FetchTask.submit(new Runnable()
        {
            @Override
            public void run()
            {
                XmRtspSetting setting = xmSystem.xmGetInfoManager(deviceParams.cameraId).XmGetDeviceOnvifState();
                if (null == setting)
                {
                    dismissWaitingDialog();
                    return;
                }

                int state = setting.state;
                updateOnvifSwitch(state);

                if (state != 1)
                {
                    dismissWaitingDialog();
                    return;
                }
                listener.next();
            }
        });
    }

    /**
     * Must run before checkOnvifState, because updateOnvifSwitch reads the flag this sets. An
     * error leaves the flag unchanged and still continues the chain.
     */
    private void checkCameraVersion(final DeviceActionListener listener)
    {
        xmSystem.xmGetInfoManager(deviceParams.cameraId).xmGetCameraVersionParall(new OnXmListener<String>()
        {
            @Override
            public void onSuc(String s)
            {
                if (CloudFeatureUtils.supportsOnvifPwd(s))
                {
                    cameraVersionSupported = true;
                }
                else
                {
                    cameraVersionSupported = false;
                }

                listener.next();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo)
            {
                listener.next();
            }
        });
    }

    /**
     * Sends a copy of the config with DHCP switched on. Success clears deviceNetConfig, so a later
     * refresh shows Retrieve; failure leaves it as it was. A null config is caught as a failed
     * clone. next is called on every path.
     */
    private void enableDhcp(final DeviceActionListener listener)
    {
        XmDeviceNetworkConfig setConfig = null;
        try
        {
            setConfig = deviceNetConfig.clone();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (null == setConfig)
        {
            listener.next();
            return;
        }
        setConfig.setDhcpEnable(1);

        xmSystem.xmGetInfoManager(deviceParams.cameraId).xmSetDeviceNetConfig(setConfig, new OnXmNetConfigListener()
        {
            @Override
            public void onSuc(XmDeviceNetworkConfig xmDeviceNetworkConfig)
            {
                deviceNetConfig = null;
                listener.next();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo)
            {
                listener.next();
            }
        });


    }

    /**
     * Opens the loading dialog and sets the ONVIF state on a FetchTask worker. The listener's next
     * runs once at the end of every path: after a failure, after the reload, or after the DHCP
     * request.
     */
    private void switchOnvif(final boolean enabled, final DeviceActionListener listener)
    {
        showLoading();

        FetchTask.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // A fresh setting carries only the requested state, 1 for on and 0 for off.
                XmRtspSetting requestSetting = new XmRtspSetting();
                requestSetting.state = enabled ? 1 : 0;
                boolean result = xmSystem.xmGetInfoManager(deviceParams.cameraId).XmSetDeviceOnvifState(requestSetting);
                if (!result)
                {
                    //失败了，恢复开关状态
                    requestSetting.state = enabled ? 0 : 1;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ToastUtil.show(activityInstance, R.string.set_fail);
                        }
                    });

                    updateOnvifSwitch(requestSetting.state);
                    listener.next();
                    return;
                }

                // On success the switch shows the new state, which also shows or hides the IP
                // section.
                updateOnvifSwitch(requestSetting.state);

                // Enabling clears the old config and reloads it, which turns a DHCP address into a
                // static one; disabling hands addressing back to DHCP.
                if (enabled)
                {
                    deviceNetConfig = null;
                    loadNetConfig(new DeviceActionListener()
                    {
                        @Override
                        public void cancel()
                        {

                        }

                        @Override
                        public void next()
                        {
                            listener.next();
                        }
                    });
                }
                else
                {
                    enableDhcp(new DeviceActionListener()
                    {
                        @Override
                        public void cancel()
                        {

                        }

                        @Override
                        public void next()
                        {
                            listener.next();
                        }
                    });
                }

            }
        });

    }


    /**
     * Renders deviceNetConfig and rebinds the action text. With no config or no network info it
     * offers Retrieve; otherwise it fills in the mask and address and offers Modify. It must run
     * on the UI thread.
     */
    private void refreshNetInfo()
    {
        if (null == deviceNetConfig)
        {
            views.ipMaskText.setText("");
            views.ipAddressEdit.setText("");
            views.getFailTip.setVisibility(View.GONE);
            views.changeOrGetText.setText(R.string.retrieve);
            views.changeOrGetText.setOnClickListener(retrieveListener);
        }
        else
        {
            XmNetworkInfo networkInfo = deviceNetConfig.getNetInfo();
            if (null == networkInfo)
            {
                views.ipMaskText.setText("");
                views.ipAddressEdit.setText("");
                views.getFailTip.setVisibility(View.GONE);
                views.changeOrGetText.setText(R.string.retrieve);
                views.changeOrGetText.setOnClickListener(retrieveListener);
            }
            else
            {
                // Mask and address come from the config's network info, while modifyListener takes
                // its range from the config's own getMask and getIp.
                String taskNetTxt = IpUtil.intToIp(networkInfo.getMask());
                views.ipMaskText.setText(taskNetTxt);
                String taskIpTxt = IpUtil.intToIp(networkInfo.getIp());
                views.ipAddressEdit.setText(taskIpTxt);

                // The DHCP tip reads the network info's flag, whereas loadNetConfig decides with
                // getDhcpEnable on the config itself.
                int dhcpState = networkInfo.getDhcp_enable();
                int currentIp = deviceNetConfig.getIpState();
                // A reported conflict outranks the DHCP tip; a static address with no conflict
                // hides the tip.
                if (currentIp == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT)
                {
                    views.getFailTip.setVisibility(View.VISIBLE);
                    views.getFailTip.setText(R.string.ip_conflict);
                }
                else if (dhcpState == 1)
                {
                    views.getFailTip.setVisibility(View.VISIBLE);
                    views.getFailTip.setText(R.string.ip_not_static);
                }
                else
                {
                    views.getFailTip.setVisibility(View.GONE);
                }

                views.changeOrGetText.setText(R.string.modify);
                views.changeOrGetText.setOnClickListener(modifyListener);
            }

        }
    }

    /**
     * Posts to the UI thread, so workers may call it. Only state 1 counts as on. When on, the IP
     * section shows, and the password link shows only if the firmware check also passed.
     */
    private void updateOnvifSwitch(final int state)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean enabled = state == 1 ? true : false;
                views.onvifSwitch.setState(enabled);
                if (cameraVersionSupported)
                {
                    if (enabled)
                    {
                        views.changePwdText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        views.changePwdText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    views.changePwdText.setVisibility(View.GONE);
                }

                if (enabled)
                {
                    views.settingIpLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    views.settingIpLayout.setVisibility(View.GONE);
                }


            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_rtsp);
        views = new RtspViews(getWindow().getDecorView());
        deviceParams = new LampInfo();
        deviceParams.readFromBundle(getIntent().getExtras());
        initViews();
        bindListeners();

        // The dialog opened here is closed by the step that ends the chain: checkOnvifState when
        // ONVIF is off or unknown, otherwise the end of loadNetConfig.
        showLoading();

        // The version check comes first, so the flag is set before the switch is first drawn.
        checkCameraVersion(new DeviceActionListener()
        {
            @Override
            public void cancel()
            {

            }

            @Override
            public void next()
            {
                checkOnvifState(new DeviceActionListener()
                {
                    @Override
                    public void cancel()
                    {

                    }

                    @Override
                    public void next()
                    {
                        loadNetConfig(new DeviceActionListener()
                        {
                            @Override
                            public void cancel()
                            {

                            }

                            @Override
                            public void next()
                            {
                                dismissWaitingDialog();
                            }
                        });
                    }
                });
            }
        });
    }

}
