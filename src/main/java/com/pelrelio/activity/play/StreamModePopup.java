/*
 * Shows a popup menu of video stream modes for one device channel and switches the live stream
 * when a button is clicked. The View constructor inflates nothing itself: it finds the buttons,
 * maps each button to an XmStreamMode in buttonsByMode and wires the clicks. The Context
 * constructor chains to it and then sets the context, ids, device and row visibility that the
 * later methods read. switchStream asks the realplay controller to switch. On success it
 * re-highlights the button for the controller's reported mode, dismisses the popup, notifies the
 * listener and saves a play mode of 0, 1 or 2 in the device record. applyDevicePlayMode reads that
 * stored value back and turns it into a mode.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import dao.DeviceDaoProvider;
import app.config.DevParaParser;
import handler.WeakHandler;

import com.pelrelio.R;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.HashMap;

public class StreamModePopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private Handler handler;
    private View contentView;//布局

    /**
     * Each button stands for one stream mode, and each LinearLayout is a row whose visibility
     * showDeviceLayout sets.
     */
    private Button btn2k, btn3mp, btnFhd, btnFluency, btnAdapter, btnHd, btnUhd, btnSmooth;
    private LinearLayout llFhd, ll3mp, ll2k, llHd, llUhd, llSmooth;
    /**
     * Stays null until refreshSelectedMode first copies the controller's mode, so a first
     * switchStream call is never skipped unless the target is also null.
     */
    private XmStreamMode currentMode;

    private StreamModeMenuListener switchListener;
    private boolean useDr = false;

    private IXmRealplayCameraCtrl realplayCtrl;
    private int channel;
    private int deviceId;
    private IDeviceDao deviceDao;
    private XmDevice device;
    private DbXmDevice dbDevice;

    /**
     * 保存与码流模式对应的view,用于切换时，更新颜色
     */
    HashMap<XmStreamMode, Button> buttonsByMode = new HashMap<XmStreamMode, Button>();

    private static class MenuHandler extends WeakHandler<StreamModePopup> {

        MenuHandler(StreamModePopup reference) {
            super(reference);
        }

        @Override
        public void handleMessage(StreamModePopup reference, Message msg) {

        }
    }

    /**
     * Whatever devPara holds, the layout is the same: the fhd, 3mp, 2k and hd rows and the fluency
     * button are hidden, and only the uhd and smooth rows are shown.
     */
    private void showDeviceLayout(String devPara) {
        devPara = DevParaParser.parse(devPara);
        llFhd.setVisibility(View.GONE);
        ll3mp.setVisibility(View.GONE);
        ll2k.setVisibility(View.GONE);
        llHd.setVisibility(View.GONE);
        btnFluency.setVisibility(View.GONE);
        llUhd.setVisibility(View.VISIBLE);
        llSmooth.setVisibility(View.VISIBLE);
    }

    public StreamModePopup(Context context, int channel, int deviceId, IXmSystem xmSystem) {
        this(LayoutInflater.from(context).inflate(R.layout.menu_mainpage_fluency, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        useDr = false;
        // After this, applyDevicePlayMode picks the _DR modes for play modes 0 and 1.
        useDr = true;
        this.channel = channel;
        this.deviceId = deviceId;
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.fluencymenu));
        deviceDao = DeviceDaoProvider.getDeviceDao(context);

        // The device must be found here, because applyDevicePlayMode later reads its devPara.
        device = xmSystem.xmFindDevice(deviceId);
        //布局
        String devPara = device.getmDevPara();
        showDeviceLayout(devPara);
    }

    public StreamModePopup(View contentView, int width, int height, boolean focusable) {
        // The fields below are assigned only after super returns, and initMenu needs contentView
        // to be set before it runs.
        super(contentView, width, height, focusable);
        useDr = false;
        // The handler only receives Runnables posted from switchStream; handleMessage does nothing
        // with messages.
        handler = new MenuHandler(this);
        this.contentView = contentView;
        realplayCtrl = SdkRegistry.getInstance().xmGetRealplayController();
        initMenu();
    }


    /**
     * findViews must run before the map is filled, or every value put into buttonsByMode would be
     * null.
     */
    private void initMenu() {
        findViews(contentView);
        buttonsByMode.put(XmStreamMode.Mode2K, btn2k);
        buttonsByMode.put(XmStreamMode.Mode3MP, btn3mp);
        buttonsByMode.put(XmStreamMode.ModeFhd, btnFhd);
        buttonsByMode.put(XmStreamMode.ModeHd, btnHd);
        buttonsByMode.put(XmStreamMode.ModelUltraHD_DR, btnUhd);
        buttonsByMode.put(XmStreamMode.ModeFluency, btnFluency);
        buttonsByMode.put(XmStreamMode.ModeFluency_DR, btnSmooth);
        buttonsByMode.put(XmStreamMode.ModeAdapter, btnAdapter);

        btn2k.setOnClickListener(this);
        btn3mp.setOnClickListener(this);
        btnFhd.setOnClickListener(this);
        btnHd.setOnClickListener(this);
        btnFluency.setOnClickListener(this);
        btnAdapter.setOnClickListener(this);
        btnUhd.setOnClickListener(this);
        btnSmooth.setOnClickListener(this);

    }


    private void findViews(View rootView) {

        btn2k = (Button) rootView.findViewById(R.id.menu_item_2k_priority);
        btn3mp = (Button) rootView.findViewById(R.id.menu_item_3mp_priority);
        btnFhd = (Button) rootView.findViewById(R.id.menu_item_fhd_priority);
        btnFluency = (Button) rootView.findViewById(R.id.menu_item_fluency_priority);
        btnAdapter = (Button) rootView.findViewById(R.id.menu_item_adapter_priority);
        btnHd = (Button) rootView.findViewById(R.id.menu_item_quality_priority);
        btnUhd = (Button) rootView.findViewById(R.id.menu_item_uhd_priority);
        btnSmooth = (Button) rootView.findViewById(R.id.menu_item_smooth_priority);

        llFhd = (LinearLayout) rootView.findViewById(R.id.ll_fhd);
        ll3mp = (LinearLayout) rootView.findViewById(R.id.ll_3mp);
        ll2k = (LinearLayout) rootView.findViewById(R.id.ll_2k);
        llHd = (LinearLayout) rootView.findViewById(R.id.ll_hd);
        llUhd = (LinearLayout) rootView.findViewById(R.id.ll_uhd);
        llSmooth = (LinearLayout) rootView.findViewById(R.id.ll_smooth_model);

    }

    /**
     * 更新码流模式的显示
     *
     * @param toNormal 搞成普通颜色的码流模式
     * @param toHight  搞成暗红色的码流模式
     */
    private void updateButtonColors(Button toNormal, Button toHight) {
        // Null buttons are skipped, which covers a null currentMode and any mode not in
        // buttonsByMode.
        if (toNormal != null) {
            toNormal.setTextColor(context.getResources()
                    .getColor(R.color.color_primary_black));
        }
        if (toHight != null) {
            toHight.setTextColor(context.getResources()
                    .getColor(R.color.color_primary));
        }
    }

    private void switchStream(final XmStreamMode mode, final boolean notify) {
        // currentMode changes only through refreshSelectedMode, so clicking the already
        // highlighted mode sends no request.
        if (currentMode == mode) {
            return;
        }
        realplayCtrl.xmSwitchStream(mode, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                // The highlight refresh and dismiss are posted through the handler instead of
                // being run directly in the SDK callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshSelectedMode();
                        dismiss();
                    }
                });
                // The listener hears of success only for clicks (notify true), but onErr below
                // forwards errors whatever notify is.
                if (null != switchListener && notify) {
                    switchListener.onSwitched(mode);
                }

                // The stored play mode groups the modes. ModeHd, Mode3MP, Mode2K, ModeFhd and
                // ModelUltraHD_DR save 0. ModeFluency and ModeFluency_DR save 1. ModeAdapter and
                // any other mode save 2.
                dbDevice = deviceDao.queryByKey(channel, deviceId);
                if (dbDevice != null && deviceDao != null) {
                    switch (mode) {
                        case ModeHd:
                        case Mode3MP:
                        case Mode2K:
                        case ModeFhd:
                        case ModelUltraHD_DR:
                            dbDevice.setPlayMode(0);
                            break;
                        case ModeFluency:
                        case ModeFluency_DR:
                            dbDevice.setPlayMode(1);
                            break;
                        case ModeAdapter:
                            dbDevice.setPlayMode(2);
                            break;
                        default:
                            dbDevice.setPlayMode(2);
                            break;
                    }
                    deviceDao.updateDevice(dbDevice);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                if (null != switchListener) {
                    switchListener.onErr(err);
                }
            }
        });
    }

    /**
     * 重新刷新选中状态
     */
    private void refreshSelectedMode() {
        // The controller's mode is used rather than the requested one. For example, if currentMode
        // is null and the controller reports ModeHd, only btnHd turns to the highlight colour.
        XmStreamMode realMode = realplayCtrl.getStreamMode();
        if (currentMode != realMode) {
            updateButtonColors(buttonsByMode.get(currentMode), buttonsByMode.get(realMode));
            currentMode = realMode;
        }
    }

    // 按数据库中保存的播放模式切换码流
    public int applyDevicePlayMode() {


        // It returns the stored play mode, or -1 when the DAO has no record for this channel and
        // device id.
        dbDevice = deviceDao.queryByKey(channel, deviceId);

        if (dbDevice != null) {
            int mode = dbDevice.getPlayMode();// 0-高清优先
            // 1-流畅优先
            // 2-自适应
            XmStreamMode newMode = null;
            if (mode == 0) {
                String devPara = device.getmDevPara();
                devPara = DevParaParser.parse(devPara);
                // With useDr set, play mode 0 always maps to ModelUltraHD_DR. Without it, devPara
                // "1" to "4" maps to Hd, Fhd, 3MP and 2K, and any other devPara leaves newMode
                // null for switchStream.
                if (useDr) {
                    newMode = XmStreamMode.ModelUltraHD_DR;
                } else if (devPara.equals("1")) {
                    newMode = XmStreamMode.ModeHd;
                } else if (devPara.equals("2")) {
                    newMode = XmStreamMode.ModeFhd;
                } else if (devPara.equals("3")) {
                    newMode = XmStreamMode.Mode3MP;
                } else if (devPara.equals("4")) {
                    newMode = XmStreamMode.Mode2K;
                }

            } else if (mode == 1) {
                if (useDr) {
                    newMode = XmStreamMode.ModeFluency_DR;
                } else {
                    newMode = XmStreamMode.ModeFluency;
                }
            } else {
                newMode = XmStreamMode.ModeAdapter;
            }
            // notify is false, so restoring the saved mode does not call onSwitched.
            switchStream(newMode, false);
            return dbDevice.getPlayMode();
        } else {
            return -1;
        }

    }

    /**
     * 切换码流模式的事件
     *
     * @param switchListener
     */
    public void setListener(StreamModeMenuListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Every branch passes notify true, so a successful click reaches the listener and saves the
     * play mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_item_2k_priority) {
            switchStream(XmStreamMode.Mode2K, true);
        } else if (v.getId() == R.id.menu_item_3mp_priority) {
            switchStream(XmStreamMode.Mode3MP, true);

        } else if (v.getId() == R.id.menu_item_fhd_priority) {

            switchStream(XmStreamMode.ModeFhd, true);

        } else if (v.getId() == R.id.menu_item_quality_priority) {

            switchStream(XmStreamMode.ModeHd, true);

        } else if (v.getId() == R.id.menu_item_fluency_priority) {

            switchStream(XmStreamMode.ModeFluency, true);

        } else if (v.getId() == R.id.menu_item_adapter_priority) {

            switchStream(XmStreamMode.ModeAdapter, true);

        } else if (v.getId() == R.id.menu_item_smooth_priority) {

            switchStream(XmStreamMode.ModeFluency_DR, true);

        } else if (v.getId() == R.id.menu_item_uhd_priority) {

            switchStream(XmStreamMode.ModelUltraHD_DR, true);
        }
    }

    /**
     * 类似于anchor.showAsDropDown().
     *
     * @param anchor
     * @param xOff   x方向偏移量，px值，负数向左
     * @param yOff   y方向偏移量，px值，负数向上
     */
    public void showAtAnchor(View anchor, int xOff, int yOff) {
        // The highlight is refreshed before showing, so it matches the controller even if the mode
        // changed elsewhere.
        refreshSelectedMode();

        // Measuring with 0, 0 (unspecified spec) gives the content's natural size before the popup
        // is laid out.
        contentView.measure(0, 0);

        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];

        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // The popup is centred over the anchor, with its bottom edge on the anchor's top. For
        // example, an anchor at (100, 800) and 200 wide, with a 300×150 popup, xOff 0 and yOff
        // -10, gives x = 100-150+100 = 50 and y = 800-150-10 = 640.
        this.showAtLocation(anchor, Gravity.NO_GRAVITY,
                x - width / 2 + anchorWidth / 2 + xOff, y - height + yOff);
    }
}
