/*
 * Shows the state, total size and free space of a camera's TF card partitions and lets the user
 * format the card. onCreate gets the camera's info manager and a display mode from its parameter
 * string. initViews then starts a card query whose callbacks send the result list or the error to
 * TfInfoHandler, which fills the views. Before formatting, each plain query stores partition 0's
 * free space in lastRemainSpace, and a query run with afterFormat set compares against it to toast
 * success or failure. A confirmed format that succeeds records the format time on the device
 * controller and closes the screen with result code 4.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.ResultChecker;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import java.lang.ref.WeakReference;
import java.util.List;

import util.ToastUtil;

import listener.ErrorCodeListener;

public class DeviceTfInfoActivity extends BaseActivity implements ErrorCodeListener {

    private TextView videoStateText;
    private TextView videoTotalText;
    private TextView videoLeftText;
    private TextView picStateText;
    private TextView picTotalText;
    private TextView picLeftText;
    private TextView videoZoneTitle;
    private TextView imgZoneTitle;
    private LinearLayout imgZoneLayout;
    private RelativeLayout videoRemainingLayout;
    private RelativeLayout videoTotalLayout;
    private RelativeLayout imgTotalLayout;
    private RelativeLayout imgRemainingLayout;
    private FrameLayout videoRemainingFrame;
    private FrameLayout videoTotalFrame;
    private FrameLayout imgTotalFrame;
    private FrameLayout imgRemainingFrame;
    private TextView lowSpaceTip;
    private Button formatButton;
    private AutoFitTextView refreshButton;

    /**
     * Camera id from the "device_camera_id" extra, 0 when the extra is absent; used for the SDK
     * lookups and when recording the format time.
     */
    private int cameraId;
    private IXmInfoManager infoManager;
    /**
     * Set true only when a format call succeeds, and false on a format error or after any
     * successful card query; the refresh button passes it to the query as afterFormat.
     */
    private boolean formatting;
    /**
     * Partition 0 free space from the last query not run as an after-format check; that check
     * counts the format as successful only when the new value is strictly larger.
     */
    private int lastRemainSpace;
    /**
     * Result of getDeviceMode; the value 2 hides the image zone and the video free-space row once
     * card data arrives.
     */
    private int deviceMode;
    private XmDevice device;
    /**
     * Built on the first format request and reused afterwards, so the confirm listener is attached
     * only once.
     */
    private PwInfoDialog formatDialog;


    private TfInfoHandler tfInfoHandler;

    /**
     * Runs after a successful format, posted through the inherited handler. The format time is
     * stored only when a controller is registered under "TAG_DEV_MONITOR". Result code 4 is set
     * before onBackPressed so the caller receives it when this screen closes.
     */
    private void finishWithResult() {
        DeviceController controller = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (controller != null) {
            controller.setFormatTime(cameraId, System.currentTimeMillis());
        }
        setResult(4);
        onBackPressed();
    }


    /**
     * Maps the device parameter string to a mode: 0 for a null device or an unrecognized model, 1
     * for strings of five characters or fewer, otherwise 2 or 1 from the leading characters.
     * Example: "01111pw3" loses its prefix, leaving "pw3", which starts with "pw" and yields 2;
     * "ab1xyz" keeps its text and its third character "1" yields 1; "ab7xyz" yields 0.
     */
    private int getDeviceMode(XmDevice device) {
        if (device == null) {
            return 0;
        }
        String devPara = device.getmDevPara();
        // Strings of up to five characters return mode 1 here, which also keeps the substring(0,
        // 5) below within bounds.
        if (devPara.length() < 5) {
            return 1;
        }

        if (devPara.length() == 5) {
            return 1;
        }

        // Some parameter strings carry a five-character prefix before the model info
        String sub = devPara.substring(0, 5);
        if (sub.equals("00000") || sub.equals("01111")) {
            devPara = devPara.substring(5);

        }
        // After the prefix is removed at least one character is left. Math.min stops a
        // one-character remainder from overrunning the two-character slice, and the model
        // character is empty unless a third character exists.
        sub = devPara.substring(0, Math.min(2, devPara.length())).toLowerCase();
        String model;

        model = devPara.length() > 2 ? devPara.substring(2, 3) : "";
        // The "pw" check ignores case because sub was lowercased, and it takes priority over the
        // model digit.
        if (sub.equals("pw")) {
            return 2;
        } else {
            if (model.equals("2")) {
                return 2;
            } else if (model.equals("1")) {
                return 1;
            } else if (model.equals("3")) {
                return 1;
            }
        }
        return 0;
    }


    /**
     * afterFormat picks the branch in onSuc: false records the baseline free space, true judges
     * the format. The low-space tip is hidden and the loading indicator shown before the request,
     * and both success and error close the loading again.
     */
    private void loadTfCardInfo(final boolean afterFormat) {
        if (infoManager == null) {
            return;
        }
        lowSpaceTip.setVisibility(View.GONE);
        showLoading();
        infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {

            @Override
            public void onSuc(List<XmTFCard> objects) {
                closeLoading();
                formatting = false;
                // An empty list falls into the comparison branch, but its loop has nothing to
                // visit, so no toast appears and the baseline stays unchanged. Only partition 0 is
                // read, and if several items report partition 0 the last one wins.
                if (!afterFormat && objects.size() > 0) {
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i).getPartNum() == 0) {
                            lastRemainSpace = objects.get(i).getRemainSpace();
                        }
                    }
                } else {
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i).getPartNum() == 0) {
                            // Success needs strictly more free space than the baseline. For
                            // example, a baseline of 1200 and a new value of 7300 toasts success,
                            // while an unchanged 1200 toasts failure.
                            if (objects.get(i).getRemainSpace() > lastRemainSpace) {
                                ToastUtil.showToast(DeviceTfInfoActivity.this, R.string.dev_tfcard_format_suc);
                            } else {
                                ToastUtil.showToast(DeviceTfInfoActivity.this, R.string.dev_tfcard_format_fail);
                            }
                        }
                    }
                }
                // The list goes to TfInfoHandler for the view updates after the toast logic,
                // whichever branch ran.
                Message msg = tfInfoHandler.obtainMessage(TfInfoHandler.MSG_SUC);
                msg.obj = objects;
                tfInfoHandler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // The error is first offered to the base class event dispatch. The handler then
                // marks every field as an exception and shows the refresh button.
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                closeLoading();
                Message msg = tfInfoHandler.obtainMessage(TfInfoHandler.MSG_ERR);
                msg.obj = xmErrInfo;
                tfInfoHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Must run after deviceMode is set and tfInfoHandler exists, since it ends by starting the
     * first card query.
     */
    private void initViews() {
        setTitleResWithBack(R.string.micro_sd_card_information);
        findViewByIdWithClick(R.id.btn_bar_back);
        imgZoneLayout = (LinearLayout) findViewById(R.id.ll_img_zone);
        videoRemainingLayout = (RelativeLayout) findViewById(R.id.rl_remaining_capacity);
        videoRemainingFrame = (FrameLayout) findViewById(R.id.fl_remaining_capacity);
        videoTotalLayout = (RelativeLayout) findViewById(R.id.rl_total_capacity);
        videoTotalFrame = (FrameLayout) findViewById(R.id.fl_total_capacity);
        imgRemainingLayout = (RelativeLayout) findViewById(R.id.rl_img_remaining_capacity);
        imgRemainingFrame = (FrameLayout) findViewById(R.id.fl_img_remaining_capacity);
        imgTotalLayout = (RelativeLayout) findViewById(R.id.rl_img_total_capacity);
        imgTotalFrame = (FrameLayout) findViewById(R.id.fl_img_total_capacity);

        videoZoneTitle = (TextView) findViewById(R.id.device_tf_video_zone);
        imgZoneTitle = (TextView) findViewById(R.id.device_tf_img_zone);
        // Each zone title is the "zone" string followed directly by the zone type string, with no
        // separator.
        videoZoneTitle.setText(getText(R.string.zone).toString() + getText(R.string.video).toString());
        imgZoneTitle.setText(getText(R.string.zone).toString() + getText(R.string.image).toString());

        videoStateText = (TextView) findViewById(R.id.tv_video_state);
        videoTotalText = (TextView) findViewById(R.id.tv_video_all_zone);
        videoLeftText = (TextView) findViewById(R.id.tv_video_left_zone);
        picStateText = (TextView) findViewById(R.id.tv_pic_state);
        picTotalText = (TextView) findViewById(R.id.tv_pic_all_zone);
        picLeftText = (TextView) findViewById(R.id.tv_pic_left_zone);
        lowSpaceTip = (TextView) findViewById(R.id.tv_tf_space_is_lower_than_8g);


        formatButton = (Button) findViewByIdWithClick(R.id.tf_formate);

        refreshButton = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        refreshButton.setText(getResources().getText(R.string.refresh));
        // Refresh re-queries with afterFormat equal to formatting, so a refresh after a successful
        // format is judged against the stored baseline instead of replacing it.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formatting) {
                    loadTfCardInfo(true);
                } else {
                    loadTfCardInfo(false);
                }
            }
        });
        // The capacity rows start hidden and the state texts show a placeholder. MSG_SUC later
        // shows the video free-space row and the image zone unless deviceMode is 2, while the
        // total rows keep the hidden state set here.
        videoTotalLayout.setVisibility(View.GONE);
        videoTotalFrame.setVisibility(View.GONE);
        videoRemainingLayout.setVisibility(View.GONE);
        videoRemainingFrame.setVisibility(View.GONE);
        videoStateText.setText(R.string.normal_360eyes);

        imgTotalLayout.setVisibility(View.GONE);
        imgTotalFrame.setVisibility(View.GONE);
        imgRemainingLayout.setVisibility(View.GONE);
        imgRemainingFrame.setVisibility(View.GONE);
        picStateText.setText(R.string.normal_360eyes);
        loadTfCardInfo(false);

    }

    /**
     * Hides the format button when ResultChecker.check(2, ...) accepts the returned version
     * string, and also when the version request fails; otherwise the button stays as laid out.
     * Both changes are posted through the inherited handler.
     */
    private void checkCameraVersion() {
        if (infoManager == null) {
            return;
        }
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                if (ResultChecker.check(2, s)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            formatButton.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        formatButton.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * On confirm, the format request uses an info manager looked up again by cameraId. A failure
     * resets formatting, shows operate_err unless dispatchEvent reports the error handled, and
     * keeps the screen open. A success sets formatting and closes the screen through
     * finishWithResult.
     */
    private void showFormatDialog() {
        if (formatDialog == null) {
            formatDialog = new PwInfoDialog(this);
            formatDialog.setMessage(R.string.tf_card_format_tip);
            formatDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    showLoading();
                    SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmFormatTfCard(new OnXmSimpleListener() {

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            formatting = false;
                            if (!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastUtil.showToast(DeviceTfInfoActivity.this, R.string.operate_err);
                            }
                            closeLoading();
                        }

                        @Override
                        public void onSuc() {
                            formatting = true;
                            closeLoading();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithResult();
                                }
                            });

                        }
                    });
                }
            });
        }
        formatDialog.show();
    }

    /**
     * Maps partition status 0 to the normal text and 1 to the exception text. Any other status
     * returns null, which TextView.setText shows as empty text.
     */
    private String getStatusText(int status) {
        if (status == 0)
            return getResources().getString(R.string.normal);
        else if (status == 1)
            return getResources().getString(R.string.exception);
        return null;
    }

    /**
     * Handles only the back and format buttons; the refresh button has its own listener set in
     * initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                applyEnterTransition();
                break;
            case R.id.tf_formate:
                showFormatDialog();
                break;

            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_tf_info);
        // Without a logged-in account the screen closes before any field is set up, so no query is
        // made and no handler is created.
        if (SdkRegistry.getInstance().xmGetCurAccount() == null) {
            finish();
            return;
        }
        // Created here on the main thread, so the handler uses the main looper. It must exist
        // before initViews starts the first query, because that query's callbacks send messages to
        // it.
        tfInfoHandler = new TfInfoHandler(this);
        addEventListener(this);

        // The device and its mode are looked up before initViews so the mode is ready when the
        // first result arrives.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        infoManager = SdkRegistry.getInstance().xmGetInfoManager(cameraId);
        device = SdkRegistry.getInstance().xmFindDevice(cameraId);
        deviceMode = getDeviceMode(device);
        initViews();
        checkCameraVersion();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onErrorCode(int event, int errCode) {
        return false;
    }

    // Applies TF card query results to the views on the main thread
    private static class TfInfoHandler extends Handler {
        /**
         * Weak reference so pending messages do not keep a closed activity alive; dispatchMessage
         * drops every message once the reference is cleared.
         */
        WeakReference<DeviceTfInfoActivity> activityRef;
        /**
         * MSG_SUC carries the XmTFCard list, MSG_ERR carries the XmErrInfo, and MSG_FORMATTING
         * carries no object.
         */
        static final int MSG_SUC = 0;
        static final int MSG_FORMATTING = 1;
        static final int MSG_ERR = 2;

        TfInfoHandler(DeviceTfInfoActivity activity) {
            activityRef = new WeakReference<DeviceTfInfoActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Partition 0 fills the video zone rows and partition 1 fills the picture zone
                // rows; other partition numbers are skipped. Sizes are shown with an "M" suffix.
                case MSG_SUC:
                    List<XmTFCard> cardInfos = (List<XmTFCard>) msg.obj;
                    for (int i = 0; i < cardInfos.size(); i++) {
                        if (cardInfos.get(i).getPartNum() == 0) {
                            // 6 << 10 equals 6144, so a video partition whose total is below 6144
                            // (for example 4096) shows the low-space tip, and 6144 or more hides
                            // it.
                            if (cardInfos.get(i).getTotalSpace() < 6 << 10)
                                activityRef.get().lowSpaceTip.setVisibility(View.VISIBLE);
                            else
                                activityRef.get().lowSpaceTip.setVisibility(View.GONE);
                            activityRef.get().videoStateText.setText(activityRef.get().getStatusText(cardInfos.get(i).getStatus()));
                            activityRef.get().videoTotalText.setText(cardInfos.get(i).getTotalSpace() + "M");
                            activityRef.get().videoLeftText.setText(cardInfos.get(i).getRemainSpace() + "M");
                        } else {
                            if (cardInfos.get(i).getPartNum() == 1) {
                                activityRef.get().picStateText.setText(activityRef.get().getStatusText(cardInfos.get(i).getStatus()));
                                activityRef.get().picTotalText.setText(cardInfos.get(i).getTotalSpace() + "M");
                                activityRef.get().picLeftText.setText(cardInfos.get(i).getRemainSpace() + "M");
                            }
                        }
                    }
                    // Every successful query re-enables the format button in the primary color and
                    // hides the refresh button, which only an error shows.
                    activityRef.get().formatButton.setEnabled(true);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_primary));
                    activityRef.get().refreshButton.setVisibility(View.GONE);

                    // Mode 2 hides the image zone and the video free-space row; any other mode
                    // shows them.
                    if (activityRef.get().deviceMode == 2) {
                        activityRef.get().imgZoneLayout.setVisibility(View.GONE);
                        activityRef.get().videoRemainingLayout.setVisibility(View.GONE);
                        activityRef.get().videoRemainingFrame.setVisibility(View.GONE);
                    } else {

                        activityRef.get().imgZoneLayout.setVisibility(View.VISIBLE);
                        activityRef.get().videoRemainingLayout.setVisibility(View.VISIBLE);
                        activityRef.get().videoRemainingFrame.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_ERR:
                    // On error, all six value texts show the exception string, the format button
                    // is disabled and greyed, and refresh becomes visible so the user can query
                    // again.
                    activityRef.get().videoStateText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().videoTotalText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().videoLeftText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().picStateText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().picTotalText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().picLeftText.setText(activityRef.get().getResources().getString(R.string.exception));
                    activityRef.get().formatButton.setEnabled(false);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_secondary_grey));
                    activityRef.get().refreshButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_FORMATTING:
                    // The formatting state shows the formatting text in all six fields and
                    // disables the format button, leaving the refresh button as it was.
                    activityRef.get().videoStateText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().videoTotalText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().videoLeftText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().picStateText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().picTotalText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().picLeftText.setText(activityRef.get().getResources().getString(R.string.tf_card_formmatting));
                    activityRef.get().formatButton.setEnabled(false);
                    activityRef.get().formatButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_secondary_grey));
                    break;
            }
        }
    }
}
