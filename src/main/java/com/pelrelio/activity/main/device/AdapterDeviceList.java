/*
 * Binds a mixed device list to RecyclerView rows through a multi-item adapter. Each row's view
 * type picks the holder class built in onCreateDefViewHolder and the render method chosen in
 * convert, so both switches must use the same type values for the casts to hold. Camera rows look
 * the device up again in DeviceRepository by uuid and ask SdkRegistry for the account, feature and
 * permission flags. They then set the visibility of each control group and attach click handlers
 * that forward to the DeviceListCallback passed to the constructor. Some state outlives row
 * rebinding: the set of cameras whose recommendation entry was already tapped, and one shared
 * bitmap loader for offline capture images.
 */
package com.pelrelio.activity.main.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.puwell.util.log.LogUtil;

import eventlog.EventEntityBuilder;

import imageloader.BitmapLoader;
import imageloader.ImageLoader;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.web.WebViewActivity;
import com.pelrelio.biz.stastistic.PwEventStatistic;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.DeviceRepository;
import com.pelrelio.widget.img.RoundImgView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.pelrelio.myutil.BitmapUtil;
import util.StringUtils;
import util.ToastUtil;

import click.ClickListener;
import click.DebouncedClickListener;

import collection.ListUtils;

import app.files.StoragePaths;

/**
 * Item classes and holder classes are paired by view type: -1 and 0 take DeviceListItem, 10 takes
 * H5AdConfig, and 20 takes DeviceAdItem.
 */
public class AdapterDeviceList extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder> {

    /**
     * The context passed to the constructor, not the parent view's. It supplies resources, strings
     * and image loading, and it starts WebViewActivity.
     */
    private Context mContext;
    /**
     * Fixed at construction. When true it hides the alarm, share, cloud and quick-control groups,
     * hides the LED group while offline, and gives offline rows the settings button instead of the
     * reset button.
     */
    private boolean mSimpleMode=false;

    /**
     * Camera ids whose cloud entry with function "R" was tapped at least once. The first tap
     * records the id and calls onLedModeRequest; later taps for the same id call onItemAdRefresh.
     * Entries are kept for the adapter's lifetime because the shown code only adds to the set.
     */
    private Set<Integer> mClickedRecommendIds = new HashSet<>();

    /**
     * Receives every row action. Most click handlers test it for null before calling it.
     */
    private DeviceListCallback mListener;

    /**
     * One loader instance serves all rows. It is handed to ImageLoader inside a WeakReference, so
     * this strong field is what keeps it reachable while the adapter lives.
     */
    private FileBitmapLoader mBitmapLoader=new FileBitmapLoader();

    /**
     * Loader for offline capture images: it decodes a file path, crops the result and returns only
     * the cropped bitmap.
     */
    private static class FileBitmapLoader implements BitmapLoader{

        /**
         * Returns null when the file cannot be decoded, so the caller falls back to its
         * placeholder.
         */
        @Override
        public Bitmap createBitmap(Object... params) {
            // The first parameter must be a path String; any other type throws ClassCastException
            // here.
            String file= (String) params[0];

            // BitmapFactory.decodeFile returns null for a missing or undecodable file rather than
            // throwing.
            Bitmap origin= BitmapFactory.decodeFile(file);
            if (origin == null) {
                return null;
            }
            Bitmap bmp=BitmapUtil.crop(origin);

            // The full decode is recycled once crop has returned, so crop must give back a
            // separate bitmap, not origin itself.
            origin.recycle();

            return bmp;
        }
    }

    /**
     * data must not be null: the debug log below calls data.size() before anything else.
     */
    public AdapterDeviceList(Context context, boolean simpleMode, List<MultiItemEntity> data, DeviceListCallback listener) {
        super(data);
        Logger.debug("[AdapterDeviceList]AdapterDeviceList data.size(): "+data.size());
        mContext = context;
        this.mSimpleMode=simpleMode;
        this.mListener = listener;
    }

    /**
     * Picks the renderer from the holder's view type rather than listItem.getItemType(). Each case
     * casts both the holder and the item, so a mismatch between the type and the item class throws
     * ClassCastException. Unknown types render nothing.
     */
    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity listItem) {
        Logger.debug("[AdapterDeviceList]convert type=["+listItem.getItemType()+"], position=["+helper.getAdapterPosition()+"]");
        switch (helper.getItemViewType()) {
            case -1:
                renderApContent((ViewHolderApContent) helper, (DeviceListItem) listItem);
                break;
            case 0:
                renderIpcItem((ViewHolderIpc) helper, (DeviceListItem) listItem);
                break;
            case 20:
                renderAd((ViewHolderAd) helper, (DeviceAdItem) listItem);
                break;
            case 10:
                renderH5Ad((ViewHolderH5Ad)helper,(H5AdConfig) listItem);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the top web-ad row. When no ad info is found it returns before touching the holder.
     */
    private void renderH5Ad(ViewHolderH5Ad holder, H5AdConfig h5AdConfig) {
        final H5AdInfo adInfo= H5AdConfig.findH5AdInfo(h5AdConfig);
        if(adInfo==null){
            LogUtil.w("[AdapterDeviceList]renderH5Ad h5AdInfo is null. item=["+h5AdConfig+"].");
            return;
        }

        // The close control is never offered on this row.
        holder.closeView.setVisibility(View.GONE);

        String image=adInfo.getImage();
        // The image is loaded only when the ad has an image URL.
        if(image!=null){
            ImageLoader.with(mContext).loadUrl(image).into(holder.imageView);
        }
        // On tap it opens the redirect URL when one is set, and it reports the click event in
        // every case, with or without a redirect.
        holder.imageView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                LogUtil.i("[AdapterDeviceList]onThrottleClick() mTopH5AdViewHolder.vImage. h5AdInfo=["+adInfo+"].");

                String redirect=adInfo.getRedirect();
                if(redirect!=null){
                    WebViewActivity.startLoadUrl(mContext,redirect);
                }

                // The event carries fixed ad-type and ad-page labels, the ad's cid and the current
                // time in milliseconds. It is reported under the entity's own event type.
                LogEventEntity entity=new EventEntityBuilder(mContext)
                        .put("pw_ad_type","顶部广告")
                        .put("pw_ad_page","设备列表页")
                        .put("pw_ad_id",adInfo.getCid())
                        .build("pw_ad_click",System.currentTimeMillis());
                PwEventStatistic.getInstance().reportEvent2(entity.getEventType(),entity);
            }
        });
    }

    /**
     * Moves the ad item's own View into the row container instead of inflating one. The same View
     * may move between holders as rows recycle.
     */
    private void renderAd(ViewHolderAd holder, DeviceAdItem item) {
        Logger.info("[AdapterDeviceList]renderItemAd() position = [" + holder.getAdapterPosition() + "], item = [" + item + "]");

        View xView = item.getAdView();

        // Rebinding the holder that already shows this ad view does nothing, which avoids removing
        // and re-adding it.
        if (holder.adContainer.getChildCount()>0&&holder.adContainer.getChildAt(0)==xView) {
            return;
        }
        // A recycled holder may still hold another ad's view, so the container is emptied first.
        if (holder.adContainer.getChildCount()>0) {
            holder.adContainer.removeAllViews();
        }
        // A View can have only one parent. addView throws IllegalStateException if the ad view is
        // still attached to another container, for example an earlier holder.
        if (xView.getParent() != null) {
            ((ViewGroup) xView.getParent()).removeView(xView);
        }


        holder.adContainer.addView(xView);
    }

    /**
     * Only styles the help text and wires it to refreshList. The item itself is not read.
     */
    private void renderApContent(ViewHolderApContent holder,DeviceListItem item){
        Paint p = holder.helpView.getPaint();
        // setFlags replaces all paint flags, which clears anti-aliasing. That is why setAntiAlias
        // must come after it.
        p.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        p.setAntiAlias(true);
        holder.helpView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                mListener.refreshList();
            }
        });
    }

    /**
     * Binds a camera row. The item only supplies the uuid; all later state comes from the
     * repository copy. It returns early and leaves the holder as it was when the device, its info,
     * the repository entry or the account is missing. Later steps can override earlier visibility
     * (simple mode, the server check), so their order matters. Every bind replaces all click
     * listeners with ones that capture this bind's data, item and cameraId.
     */
    private void renderIpcItem(final ViewHolderIpc holder, DeviceListItem item) {
        Logger.debug("[AdapterDeviceList]renderItemIpc() called.");

        Resources res=mContext.getResources();

        MdXmDevice mdXmDevice= item.device;
        if (mdXmDevice == null) {
            return;
        }

        XmDevice xmDevice = mdXmDevice.getDevInfo();
        if (xmDevice == null) {
            return;
        }

        // From here on, the row reflects DeviceRepository's current object for this uuid, not the
        // possibly older item.device.
        String uuid = xmDevice.getmUuid();
        int cameraId;
        boolean shared;
        final MdXmDevice data = DeviceRepository.findByUuid(uuid);
        if (data == null) {
            return;
        }
        // cameraId and shared are assigned only in this branch; the else returns, which keeps both
        // definitely assigned for the code below.
        XmDevice xmDevice1 = data.getDevInfo();
        if (xmDevice1 != null) {
            cameraId = xmDevice1.getmCameraId();
            shared = xmDevice1.isShared();
            // The cloud-order callback below reads this tag, so the tag must be set before that
            // request starts.
            holder.cloudPrompt.setTag(cameraId);
            LogUtil.i("[AdapterDeviceList]renderItemIpc cameraId: " + cameraId
                    + ", uuid: " + xmDevice1.getmUuid()
                    + ", name:" + xmDevice1.getmName()
                    + ", online:" + data.isOnline()
                    + ",share:" + shared
            );
        } else {
            return;
        }

        // The user name feeds the capture directory path. Without a current account the row is not
        // bound at all.
        final XmAccount mAccount = SdkRegistry.getInstance().xmGetCurAccount();
        if (mAccount == null) {
            Logger.debug("[AdapterDeviceList]renderItemIpc error account is null");
            return;
        }
        final String mUserName = mAccount.getmUsername();

        Logger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 12");
        // The panorama entry shows only with the 360 feature and without the zoom feature. 360
        // missing gives GONE, 360 with zoom gives GONE, and 360 without zoom gives VISIBLE.
        if (!SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.Feature_360union, cameraId)) {
            holder.panoramaLayout.setVisibility(View.GONE);
        } else {
            Logger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 13");
            if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, cameraId)) {
                holder.panoramaLayout.setVisibility(View.GONE);
            } else {
                holder.panoramaLayout.setVisibility(View.VISIBLE);
            }
        }

        // Used further down for the minimum-cloud-version check.
        final String localCameraVersion = SdkRegistry.getInstance().xmGetInfoManager(cameraId).
                xmGetLocalCameraVersion();
        Logger.debug("[AdapterDeviceList]renderItemIpc compareFirmwareVersion localVersion: " + localCameraVersion);

        // Always hidden here, though its click listener is still attached below.
        holder.schedulersLayout.setVisibility(View.GONE);

        // A local copy, because the 4G branch can force it false; all later visibility decisions
        // use this copy.
        boolean isOnline = data.isOnline();

        Logger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 14");
        // For a non-shared device with the 4G feature, the 4G entry is shown whether or not 4G is
        // enabled. When 4G is not enabled, the repository object is also marked offline, so
        // data.isOnline() in later click handlers reads false too.
        if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
            if (!shared) {
                if (item.is4GEnabled(mContext)) {
                    holder.fourGLayout.setVisibility(View.VISIBLE);
                } else {
                    Logger.debug("[AdapterDeviceList]renderItemIpc setOnline(): 8");
                    data.setOnline(false);
                    isOnline = false;
                    holder.fourGLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.fourGLayout.setVisibility(View.GONE);
            }
        } else {
            holder.fourGLayout.setVisibility(View.GONE);
        }

        // Shared devices get delete instead of alarm, share and settings.
        if (shared) {
            //share hide alarm open config, show delete button
            holder.alarmLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.settingLayout.setVisibility(View.GONE);

            //show shared camera name
            String devName = data.getDevInfo().getmName();
            // Finds the first '@'. Index 0 doubles as "not found", so a name that starts with '@'
            // is shown whole. For example, "Porch@owner1" gives separatorIndex 5, the name "Porch"
            // and a from-line built from "owner1".
            int separatorIndex = 0;
            for (int i = 0; i < devName.length(); i++) {
                if (devName.charAt(i) == '@') {
                    separatorIndex = i;
                    break;
                }
            }
            if (separatorIndex != 0) {
                holder.nameText.setText(devName.substring(0,separatorIndex));
                holder.fromUserText.setVisibility(View.VISIBLE);
                holder.fromUserText.setText(mContext.getString(R.string.share_from)+ StringUtils.formatName(devName.substring(separatorIndex + 1, devName.length())));
            } else {
                holder.nameText.setText(devName);
                holder.fromUserText.setVisibility(View.GONE);
            }
        } else {
            // Owned devices: full name, share and settings shown, delete hidden.
            holder.nameText.setText(data.getDevInfo().getmName());
            holder.fromUserText.setVisibility(View.GONE);

            // Owner type 2 hides the alarm entry; every other owner type shows it.
            if (data.getDevInfo().getmOwnerType() != 2) {
                holder.alarmLayout.setVisibility(View.VISIBLE);
            } else {
                holder.alarmLayout.setVisibility(View.GONE);
            }
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);
            holder.settingLayout.setVisibility(View.VISIBLE);
        }

        LogUtil.i("[AdapterDeviceList]renderItemIpc deviceId=["+cameraId+"], isOnline=["+isOnline+"].");

        // Online status first. The server check further down can overwrite this text and icon.
        if (isOnline) {
            holder.deleteOfflineLayout.setVisibility(View.GONE);
            holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
            holder.settingIcon.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
            holder.settingText.setText(R.string.app_setting);

            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc online 3: ");
            holder.onlineText.setText(R.string.online);
            holder.onlineText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.onlineIcon.setImageResource(R.drawable.dev_online);

            // The thumbnail frame is cleared and gets a new child view on every bind. An empty
            // path shows the tinted default icon; otherwise a RoundImgView loads the file.
            if (TextUtils.isEmpty(data.getmImgPath())) {
                holder.thumbnailFrame.removeAllViews();
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.camera_online_default);
                imageView.setColorFilter(res.getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
                holder.thumbnailFrame.addView(imageView);
            } else {
                File imgPath = new File(data.getmImgPath());
                holder.thumbnailFrame.removeAllViews();
                RoundImgView imageView = new RoundImgView(mContext);
                ImageLoader.with(mContext).loadFile(imgPath)
                        .into(imageView);

                holder.thumbnailFrame.addView(imageView);
            }

            // Only device type 2 uses the capture image at captureDir/<cameraId>.jpg, so camera 42
            // reads ".../42.jpg". When that file exists, the status text turns white and the
            // capture is shown dimmed to 0.3 alpha; otherwise plain white is loaded.
            if (data.getDevInfo().getmDevType() == 2) {
                String cFIle = StoragePaths.getDeviceCaptureDir(mUserName, data.getDevInfo().getmCameraId()) +
                        File.separator + data.getDevInfo().getmCameraId() + ".jpg";
                File file = new File(cFIle);
                if (file.exists()) {
                    holder.onlineText.setTextColor(res.getColor(R.color.color_secondary_white));
                    ImageLoader.with(mContext).loadFile(new File(cFIle))
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.playIcon);

                    holder.playIcon.setAlpha(0.3f);
                } else {
                    ImageLoader.with(mContext).loadResource(R.color.color_white)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.playIcon);
                }
            } else {
                ImageLoader.with(mContext).loadResource(R.color.color_white)
                        .placeholder(R.color.color_white)
                        .centerCrop()
                        .into(holder.playIcon);
            }
        } else {
            // Offline: the offline-delete entry is offered only to the owner, not on shared
            // devices.
            if (shared) {
                holder.deleteOfflineLayout.setVisibility(View.GONE);
            } else {
                holder.deleteOfflineLayout.setVisibility(View.VISIBLE);
            }
            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc offline 5: ");
            holder.onlineText.setText(R.string.offline);
            holder.onlineText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.onlineIcon.setImageResource(R.drawable.dev_offline);

            // Simple mode and low-power devices get the settings button; other offline devices get
            // the reset button. The settingLayout click handler below makes the same three-way
            // choice.
            if (mSimpleMode) {
                holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
                holder.settingIcon.setColorFilter(res.getColor(R.color.color_icon_primary),PorterDuff.Mode.SRC_IN);
                holder.settingText.setText(R.string.app_setting);
            } else if (data.getDevInfo().isLowPowerDevice()) {
                holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
                holder.settingIcon.setColorFilter(res.getColor(R.color.color_icon_primary),PorterDuff.Mode.SRC_IN);
                holder.settingText.setText(R.string.app_setting);
            } else {
                holder.settingIcon.setImageResource(R.drawable.add_reset);
                holder.settingIcon.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                holder.settingText.setText(R.string.str_reset_camera);
            }

            //缩略图
            if (TextUtils.isEmpty(data.getmImgPath())) {
                holder.thumbnailFrame.removeAllViews();
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.camera_offline_default);
                holder.thumbnailFrame.addView(imageView);
            } else {
                File imgPath = new File(data.getmImgPath());
                holder.thumbnailFrame.removeAllViews();
                RoundImgView imageView = new RoundImgView(mContext);
                ImageLoader.with(mContext).loadFile(imgPath)
                        .placeholderDrawable(res.getDrawable(R.drawable.camera_offline_default))
                        .into(imageView);

                holder.thumbnailFrame.addView(imageView);
            }

            if (data.getDevInfo().getmDevType() == 2) {
                String cFIle = StoragePaths.getDeviceCaptureDir(mUserName, data.getDevInfo().getmCameraId()) +
                        File.separator + data.getDevInfo().getmCameraId() + ".jpg";
                File file = new File(cFIle);
                if (file.exists()) {
                    holder.onlineText.setTextColor(res.getColor(R.color.color_secondary_white));

                    // Offline captures go through mBitmapLoader, so they are cropped before
                    // display; the path is passed twice as the loader parameters.
                    ImageLoader.with(mContext).loadWithLoader(new WeakReference<>(mBitmapLoader),cFIle,cFIle)
                                .placeholder(R.color.color_white)
                                .centerCrop()
                                .into(holder.playIcon);
                    holder.playIcon.setAlpha(0.3f);
                } else {
                    ImageLoader.with(mContext).loadResource(R.color.color_white)
                            .placeholder(R.color.color_white)
                            .centerCrop()
                            .into(holder.playIcon);
                }
            } else {
                ImageLoader.with(mContext).loadResource(R.color.color_white)
                        .placeholder(R.color.color_white)
                        .centerCrop()
                        .into(holder.playIcon);
            }
        }

        // Neither timer text is used by this row.
        holder.countdownText.setVisibility(View.GONE);
        holder.timeRemainderText.setVisibility(View.GONE);

        Logger.debug("[AdapterDeviceList]onToDevSetting xmCheckDevIsCommonServer: 4");
        // A device that is not on the common server shows the other-server icon. It also has its
        // status forced to offline text and icon, but isOnline stays unchanged, so the cloud and
        // control groups still follow the real state.
        boolean isCommonServer = (SdkRegistry.getInstance().xmCheckDevIsCommonServer(data.getDevInfo().getmCameraId()));
        if (isCommonServer) {
            logging.Logger.write(String.format("renderItemIpc ivAnotherServer GONE: %s, %s", data.getDevInfo().getmUuid(), data.getDevInfo().getmServerCode()));
            holder.anotherServerIcon.setVisibility(View.GONE);
        } else {
            logging.Logger.write(String.format("renderItemIpc ivAnotherServer VISIBLE: %s, %s", data.getDevInfo().getmUuid(), data.getDevInfo().getmServerCode()));
            holder.anotherServerIcon.setVisibility(View.VISIBLE);

            Logger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc offline 6: ");
            holder.onlineText.setText(R.string.offline);
            holder.onlineText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.onlineIcon.setImageResource(R.drawable.dev_offline);
        }

        // States -1 and 0 show the on icon and state 1 the off icon, all wired to
        // onDeviceAlarmClick. Any other value sets neither icon nor listener in this bind.
        if (data.getmAlarmState() == -1) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_on);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));

            holder.alarmLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDeviceAlarmClick(data);
                    }
                }
            }));
        } else if (data.getmAlarmState() == 0) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_on);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));

            holder.alarmLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDeviceAlarmClick(data);
                    }
                }
            }));
        } else if (data.getmAlarmState() == 1) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_off);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));
            holder.alarmLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDeviceAlarmClick(data);
                    }
                }
            }));
        }

        logging.Logger.writeTagged("jdoe", "data.isOnline(): " + data.isOnline() + ", item.is4GEnable: "
                + item.is4GEnabled(mContext));

        // Online: the cloud entry needs the CloudFile_Buy permission first, then the parameter and
        // version checks below.
        if (isOnline) {
            if (!SdkRegistry.getInstance().xmCheckPermisson(XmPermissonAction.CloudFile_Buy, data.getDevInfo().getmCameraId())) {
                holder.cloudFrame.setVisibility(View.GONE);
            } else {
                String[] devParams = null;
                try {
                    // Uses the first '-' separated segment, lowercased. If getmDevPara() throws,
                    // such as on null, devParams stays null and the cloud entry is hidden at the
                    // else below.
                    devParams = data.getDevInfo().getmDevPara().toLowerCase().split("-");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // An empty parameter string still yields one element, "", which passes this check
                // and fails the prefix test.
                if (devParams != null && devParams.length > 0) {
                    String devPara = devParams[0];
                    boolean isSMVision = false;
                    String thirdChar = null;
                    // Sets the flag only for "00000" or "01111" prefixes at least 8 characters
                    // long whose 8th character is "3". For example, "00000003" gives
                    // substring(7,8) = "3", so the flag is true. Lowercasing leaves digits
                    // unchanged.
                    if (devPara.startsWith("00000") || devPara.startsWith("01111")) {
                        if (devPara.length() >= 8) {
                            thirdChar = devPara.substring(7, 8);
                            if (thirdChar.equals("3")) {
                                isSMVision = true;
                            }
                        }
                    }

                    Logger.info("renderItemIpc: param : " + data.getDevInfo().getmDevPara() + " first: " + devPara + ", third: " + thirdChar + ", isSM=" + isSMVision);
                    // Owner type 1 or a flagged device hides the entry. Otherwise a supported
                    // firmware version shows it; failing that, itemState 2 or above shows it.
                    if (data.getDevInfo().getmOwnerType() != 1 && !isSMVision) {
                        if (SdkRegistry.getInstance().xmGetInfoManager(data.getDevInfo().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, localCameraVersion)) {
                            holder.cloudFrame.setVisibility(View.VISIBLE);
                        } else {
                            if (item.itemState >= 2) {
                                holder.cloudFrame.setVisibility(View.VISIBLE);
                            } else {
                                holder.cloudFrame.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.cloudFrame.setVisibility(View.GONE);
                    }
                } else {
                    // Without device parameters the cloud entry is hidden; the rest of the row is
                    // still bound.
                    holder.cloudFrame.setVisibility(View.GONE);
                }
            }
        } else {
            Logger.debug("[AdapterDeviceList]renderItemIpc cameraId: " + item.device.getDevInfo().getmCameraId()
                    + ", uuid: " + uuid + ", cloudState: " + item.itemState
            );
            // Offline devices skip the permission and version checks; only itemState decides.
            if (item.itemState >= 2) {
                holder.cloudFrame.setVisibility(View.VISIBLE);
            } else {
                holder.cloudFrame.setVisibility(View.GONE);
            }
        }

        // Both cloud hints stay hidden for offline or shared devices.
        if (!isOnline || shared) {
            holder.cloudPoint.setVisibility(View.GONE);
            holder.cloudPrompt.setVisibility(View.GONE);
        } else {

            LogUtil.i("[AdapterDeviceList]renderItemIpc item.mCloudAndValue name:" +  item.device.getDevInfo().getmName() + ", item.mCloudAndValue: " + item.cloudResult
                    + " item.deviceId: " +  item.device.getDevInfo().getmCameraId()
            );

            // A hint appears only when a cloud result exists with result_code 0.
            if (item.cloudResult == null || item.cloudResult.getCloud() == null ||
                    item.cloudResult.getCloud().getResult_code() != 0) {
                holder.cloudPoint.setVisibility(View.GONE);
                holder.cloudPrompt.setVisibility(View.GONE);
            } else {
                LogUtil.i("[AdapterDeviceList]renderItemIpc item.mCloudAndValue name2:" +  item.device.getDevInfo().getmName() + ", function: " + item.cloudResult.getCloud().getFunction()
                        + ", style: " + item.cloudResult.getCloud().getStyle()
                );

                // Style 2 shows the dot only; styles 1 and 3 show the prompt text; any other style
                // hides both.
                if (item.cloudResult.getCloud().getStyle() == 2) {
                    holder.cloudPoint.setVisibility(View.VISIBLE);
                    holder.cloudPrompt.setVisibility(View.GONE);
                } else if (item.cloudResult.getCloud().getStyle() == 3 || item.cloudResult.getCloud().getStyle() == 1){
                    holder.cloudPoint.setVisibility(View.GONE);
                    holder.cloudPrompt.setVisibility(View.VISIBLE);
                    holder.cloudPrompt.setText(item.cloudResult.getCloud().getStyle_3_msg());

                    // "B".equals(...) also handles a null function without throwing.
                    if ("B".equals(item.cloudResult.getCloud().getFunction())) {
                        // This callback only ever hides the prompt. On error, or when the provider
                        // id is 0, the prompt set above stays visible. It writes to the holder
                        // only while the holder still shows this camera.
                        SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                            @Override
                            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                                LogUtil.i("[AdapterDeviceList]===DevCloudActivityAAAAA=== xmGetCloudOrderIndo suc" + xmCloudeOrderInfo.toString());
                                if (xmCloudeOrderInfo.getCloud_provider_id() != 0
                                        && Integer.valueOf(cameraId).equals(holder.cloudPrompt.getTag())) {
                                    holder.cloudPrompt.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                LogUtil.i("[AdapterDeviceList]===DevCloudActivityAAAAA=== xmGetCloudOrderIndo err:{} " + xmErrInfo.errCode);
                            }
                        });
                    }
                } else {
                    holder.cloudPoint.setVisibility(View.GONE);
                    holder.cloudPrompt.setVisibility(View.GONE);
                }
            }
        }

        //简单模式隐藏
        if (mSimpleMode) {
            holder.alarmLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);

            holder.cloudFrame.setVisibility(View.GONE);
        }

        Logger.debug("[AdapterDeviceList]onSuc: xmCheckFeature 15");
        // LED controls need the Lamp_D feature and are hidden in simple mode while offline.
        // Otherwise every mode icon is reset to grey and the setting icon to primary with tag true
        // before one mode is highlighted, so a recycled holder keeps no old highlight.
        if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.Feature_Lamp_D, data.getDevInfo().getmCameraId())) {
            if (mSimpleMode && !isOnline) {
                holder.ctrl2Layout.setVisibility(View.GONE);
                holder.ctrl2Frame.setVisibility(View.GONE);
            } else {
                holder.ctrl2Frame.setVisibility(View.VISIBLE);
                holder.ctrl2Layout.setVisibility(View.VISIBLE);

                // The ledSettingIcon click handler sends this tag to onDeviceSwitchChanged; only
                // mode 3 or a negative mode turns it false.
                holder.ledSettingIcon.setTag(true);
                holder.ledSettingIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                holder.ledTimerIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.ledInductionIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.ledOpenIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.ledCloseIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));

                Logger.debug("[AdapterDeviceList]item.mLedCtrlMode:"+item.ledCtrlMode);
                // Modes 0 to 3 each highlight one icon; mode 3 also greys the setting icon. A mode
                // above 3 leaves all mode icons grey and the setting icon active.
                if (item.ledCtrlMode >= 0) {
                    if (item.ledCtrlMode == 0) // 0 == sensor
                    {
                        holder.ledInductionIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (item.ledCtrlMode == 1)// 1 == timer
                    {
                        holder.ledTimerIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (item.ledCtrlMode == 2)// 2 == open
                    {
                        holder.ledOpenIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (item.ledCtrlMode == 3)// 3 == close
                    {
                        holder.ledCloseIcon.setColorFilter(res.getColor(R.color.color_icon_primary));

                        holder.ledSettingIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                        holder.ledSettingIcon.setTag(false);
                    }

                } else {

                    holder.ledSettingIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                    holder.ledSettingIcon.setTag(false);
                }
            }
        } else {
            holder.ctrl2Layout.setVisibility(View.GONE);
            holder.ctrl2Frame.setVisibility(View.GONE);
        }

        // The quick-control group is hidden in simple mode, for shared or offline devices, for
        // devices with the vertical-screen or lens-rotation feature, and for server code "sh".
        if (mSimpleMode || shared || !isOnline) {
            holder.ctrlLayout.setVisibility(View.GONE);
        } else {
            Logger.debug("[AdapterDeviceList]onSuc: xmCheckFeature 16");
            if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, data.getDevInfo().getmCameraId()) ||
                    SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, data.getDevInfo().getmCameraId())) {
                holder.ctrlLayout.setVisibility(View.GONE);
            } else {
                if (item.device.getDevInfo().getmServerCode().equals("sh")) {
                    holder.ctrlLayout.setVisibility(View.GONE);
                } else {
                    holder.ctrlLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // The value-add hints follow the same online, shared and result_code rules as the cloud
        // hints, but use the update result.
        if (!isOnline || shared) {
            holder.valueAddPoint.setVisibility(View.GONE);
            holder.valueAddPrompt.setVisibility(View.GONE);
        } else {
            if (item.cloudResult == null || item.cloudResult.getUpdate() == null ||
                    item.cloudResult.getUpdate().getResult_code() != 0) {
                holder.valueAddPoint.setVisibility(View.GONE);
                holder.valueAddPrompt.setVisibility(View.GONE);
            } else {
                // Style 2 makes the dot visible without setting the prompt; style 3 shows the
                // prompt text.
                if (item.cloudResult.getUpdate().getStyle() == 2) {
                    holder.valueAddPoint.setVisibility(View.VISIBLE);
                } else if (item.cloudResult.getUpdate().getStyle() == 3) {
                    holder.valueAddPoint.setVisibility(View.GONE);
                    holder.valueAddPrompt.setVisibility(View.VISIBLE);
                    holder.valueAddPrompt.setText(item.cloudResult.getUpdate().getStyle_3_msg());
                } else {
                    holder.valueAddPoint.setVisibility(View.GONE);
                    holder.valueAddPrompt.setVisibility(View.GONE);
                }
            }
        }

        // Listeners are replaced on every bind and wrapped in DebouncedClickListener.
        holder.panoramaLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceTimerClick(data);
                }
            }
        }));

        holder.schedulersLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceAlarmSwitch(data);
                }
            }
        }));

        // Decides at click time: shared gives a toast, offline gives onItemRefresh, and a missing
        // cloud result gives onItemRemoved. For styles 1 to 3, function "B" asks for the order
        // info, "R" uses mClickedRecommendIds, and any other or null function gives onItemRemoved.
        // Online state is read from data, which the 4G branch may have set false.
        holder.cloudFrame.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("[AdapterDeviceList]renderItemIpc onClick: 1");
                if (mListener != null) {
                    LogUtil.i("[AdapterDeviceList]renderItemIpc onClick: 2");
                    if (data.getDevInfo().isShared()) {
                        ToastUtil.show(AppContextHolder.getInstance().getContext(),R.string.you_do_not_have_this_permission);
                    } else {
                        if(!data.isOnline()){
                            mListener.onItemRefresh(item);
                        } else {
                            LogUtil.i("[AdapterDeviceList]renderItemIpc onClick item.mCloudAndValue: " + item.cloudResult);
                            if (item.cloudResult == null || item.cloudResult.getCloud() == null) {
                                LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 8");
                                mListener.onItemRemoved(cameraId);
                                return;
                            }

                            XmCloudInformation cloud=item.cloudResult.getCloud();
                            if (cloud.getStyle() == 2||cloud.getStyle() == 3||cloud.getStyle() == 1) {
                                LogUtil.i("[AdapterDeviceList]renderItemIpc onClick: 3");
                                if (cloud.getFunction() != null) {
                                    LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 4");
                                    String function=cloud.getFunction();
                                    if(function!=null){
                                        LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 5");
                                        if(function.equals("B")){
                                            LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 6");
                                            // The outcome comes back asynchronously: a non-zero
                                            // provider id gives onItemRemoved, while a zero id or
                                            // an error gives onLedStatusRequest. Both use this
                                            // click's captured item and cameraId.
                                            SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                                                @Override
                                                public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                                                    LogUtil.i("[AdapterDeviceList]===DevCloudActivityAAAAA=== xmGetCloudOrderIndo suc" + xmCloudeOrderInfo);
                                                    if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                                                        mListener.onItemRemoved(cameraId);
                                                    } else {
                                                        mListener.onLedStatusRequest(item);
                                                    }
                                                }

                                                @Override
                                                public void onErr(XmErrInfo xmErrInfo) {
                                                    LogUtil.i("[AdapterDeviceList]===DevCloudActivityAAAAA=== xmGetCloudOrderIndo err:{} " + xmErrInfo.errCode);
                                                    mListener.onLedStatusRequest(item);
                                                }
                                            });
                                        }else if(function.equals("R")){
                                            LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 7");
                                            // contains followed by add makes only the first tap
                                            // per camera go to onLedModeRequest.
                                            if (mClickedRecommendIds.contains(cameraId)) {
                                                mListener.onItemAdRefresh(item);
                                            } else {
                                                mClickedRecommendIds.add(cameraId);
                                                mListener.onLedModeRequest(item);
                                            }
                                        }else{
                                            LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 8");
                                            mListener.onItemRemoved(cameraId);
                                        }
                                    }else{
                                        LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 8");
                                        mListener.onItemRemoved(cameraId);
                                    }
                                }else{
                                    LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 8");
                                    mListener.onItemRemoved(cameraId);
                                }
                            }else{
                                LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 8");
                                mListener.onItemRemoved(cameraId);
                            }
                        }
                    }
                }
            }
        }));

        // The offline-delete and shared-delete entries both end in onPositionChanged with the
        // camera id.
        holder.deleteOfflineLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositionChanged(cameraId);
                }
            }
        }));

        holder.shareLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDevicePanoramaClick(data);
                }
            }
        }));

        holder.deleteLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositionChanged(cameraId);
                }
            }
        }));

        // Mirrors the icon chosen at bind time. When online, in simple mode or for a low-power
        // device it calls onDeviceDeleteClick, otherwise onDeviceLedClick. Online state is re-read
        // at click time.
        holder.settingLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (data.isOnline()) {
                        mListener.onDeviceDeleteClick(data);
                    } else {
                        if (mSimpleMode) {
                            mListener.onDeviceDeleteClick(data);
                        } else if (data.getDevInfo().isLowPowerDevice()) {//低功耗设备不能reset
                            mListener.onDeviceDeleteClick(data);
                        } else {
                            mListener.onDeviceLedClick(data);
                        }
                    }
                }
            }
        }));

        holder.playView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceCloudClick(data);
                }
            }
        }));

        // The tag was set during this bind, so the Boolean cast gets a value.
        holder.ledSettingIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceSwitchChanged(data, (Boolean) v.getTag());
                }
            }
        }));

        holder.ledTimerIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceLongClick(data);
                }
            }
        }));

        holder.ledInductionIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceSchedulerClick(data);
                }
            }
        }));
        holder.ledOpenIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceShareClick(data);
                }
            }
        }));

        holder.ledCloseIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceClick(data);
                }
            }
        }));

        // Passes the icon view itself rather than the device.
        holder.anotherServerIcon.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHeaderClick(holder.anotherServerIcon);
                }
            }
        }));

        // Update style 2 or 3 calls onDeviceSettings; a missing update or any other style calls
        // onPositionSelected with the camera id.
        holder.ctrlLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (item.cloudResult == null
                            || item.cloudResult.getUpdate() == null
                            || !(item.cloudResult.getUpdate().getStyle() == 2 || item.cloudResult.getUpdate().getStyle() == 3)) {
                        mListener.onPositionSelected(cameraId);
                    } else {
                        mListener.onDeviceSettings(data);
                    }
                }
            }
        }));

        holder.fourGLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeviceValueAddClick(data);
                }
            }
        }));
    }

    /**
     * Linear search for the first DeviceListItem whose own device info has this camera id. Other
     * entity types and items without device info are skipped. It returns null when nothing
     * matches. It reads item.device, not DeviceRepository.
     */
    public DeviceListItem getDeviceItem(int camAddId) {
        Logger.debug("[AdapterDeviceList]getDeviceItem getItemCount() 3: " + getItemCount());

        List<MultiItemEntity> deviceList = getData();

        // Returns early; the loop would also return null for an empty list.
        if (deviceList.isEmpty()) {
            return null;
        }

        for (int i = 0; i < deviceList.size(); i++) {
            MultiItemEntity temp = deviceList.get(i);

            if (!(temp instanceof DeviceListItem)) {
                continue;
            }

            DeviceListItem e = (DeviceListItem) temp;
            MdXmDevice mdXmDevice = e.device;
            if (mdXmDevice == null) {
                continue;
            }

            XmDevice xmDevice = mdXmDevice.getDevInfo();
            if (xmDevice == null) {
                continue;
            }

            // With duplicate camera ids, the earliest item in the list wins.
            int cameraId = xmDevice.getmCameraId();
            if (cameraId != camAddId) {
                continue;
            }

            return e;
        }

        return null;
    }

    /**
     * Null gives -1 at once; otherwise the search is left to ListUtils.indexOf over the backing
     * list.
     */
    public int indexOfItem(MultiItemEntity item){
        if(item==null){
            return -1;
        }
        return ListUtils.indexOf(getData(), item);
    }

    /**
     * Inflates one layout per view type and wraps it in the holder class that convert casts to.
     * Unknown types fall back to the base holder, which convert's default branch leaves
     * unrendered.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        Logger.debug("[AdapterDeviceList]onCreateDefViewHolder type="+viewType);

        BaseViewHolder vh;
        switch (viewType) {
            case -1: {
                // attachToRoot is false because RecyclerView attaches the row itself; parent is
                // still given so the layout params resolve.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_device_ap_content, parent, false);
                vh = new ViewHolderApContent(view);
                break;
            }
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_device_with_led, parent, false);
                vh = new ViewHolderIpc(view);
                break;
            }
            case 20: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_native_ad, parent, false);
                vh = new ViewHolderAd(view);
                break;
            }
            case 10:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_device_list_top_h5_ad, parent, false);
                vh = new ViewHolderH5Ad(view);
                break;
            }
            default:
                return super.onCreateDefViewHolder(parent, viewType);
        }

        return vh;
    }

    /**
     * Returns the base adapter's list as is; getDeviceItem and indexOfItem search this list.
     */
    @NonNull
    @Override
    public List<MultiItemEntity> getData() {
        return super.getData();
    }
}
