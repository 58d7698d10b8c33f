/*
 * Shows a list of device kinds that can be added and starts the binding flow for the chosen kind.
 * onCreate builds the list through initTypeList, which also creates the TitleBarHolder that
 * initBackButton wires, so those two calls must stay in that order. It then registers a logout
 * listener, which onDestroy removes. Each list row reports its type code to typeListener, which
 * maps the code to a start…Bind method. Each of these methods hands a RequestBindBase to
 * ActivityNavigator, along with a result listener that closes this screen, sometimes passing the
 * code upward, when the launched flow reports back.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.quick_recycle_adapter.AdapterBaseMultiType;

import java.util.ArrayList;
import java.util.List;

import click.ClickListener;
import listener.LogoutedListener;
import logging.Logger;
import navigation.ActivityNavigator;
import recycler.RecyclerSetup;
import support.PermissionPopupHelper;

/**
 * 设备类型选择页
 */
public class AddDevice_ChoiceTypeActivity extends BaseActivity {

    private static final String LOG_TAG = "AddDevice_ChoiceTypeActivity";

    /**
     * Stays 0 in this class; it is the bind type for the QR-scan request and the reserve value for
     * the Wi-Fi and wired requests.
     */
    private int bindType = 0;
    private PermissionPopupHelper permissionHelper = new PermissionPopupHelper();

    TitleBarHolder titleBar;
    /**
     * On logout the screen backs out; onBackPressed is posted through handler rather than run
     * inside the distributor's callback.
     */
    private LogoutedListener logoutListener = new LogoutedListener() {
        @Override
        public void onLogouted(String username, String account) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(LOG_TAG, "===onCreate===");
        setContentView(R.layout.activity_add_device__choice_type);
        initTypeList();
        initBackButton();
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception thrown while unregistering is swallowed, so it cannot escape onDestroy.
        try{
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        }catch(Exception ignored){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 dismisses the permission popup. The Wi-Fi flow starts only when the
        // first result is granted; an empty result array, which Android delivers when the request
        // is interrupted, starts nothing.
        if(requestCode == 100){
            permissionHelper.dismiss();
            if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                startWifiBind();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initBackButton() {
        titleBar.leftButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Creates titleBar, which initBackButton dereferences, so this method must run first.
     */
    private void initTypeList() {
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        titleBar.middleText.setText(R.string.device_type);
        List<MultiItemEntity> items = buildTypeList();
        AdapterDeviceType adapter = new AdapterDeviceType(items, typeListener);
        RecyclerSetup.setup(activityInstance, titleBar.deviceList, adapter);
        titleBar.deviceList.addItemDecoration(new CustomDividerItemDecoration(activityInstance, LinearLayoutManager.VERTICAL));
    }

    /**
     * The smart camera row (code 0) always comes first. The 4G row (code 200) is added only when
     * currentDeviceUuid upper-cases to "CN", so "cn" also qualifies. The manual/tip row always
     * comes last.
     */
    private List<MultiItemEntity> buildTypeList() {
        List<MultiItemEntity> items = new ArrayList<>();
        items.add(new AdapterDeviceType.DeviceTypeItem(0, R.drawable.pw_smart_camera, R.string.smart_camera));
        if (FragmentDeviceListV3.currentDeviceUuid.toUpperCase().equals("CN")) {
            items.add(new AdapterDeviceType.DeviceTypeItem(200, R.drawable.pw_smart_4g, R.string.smart_4g_ipc));
        }
        items.add(new AdapterDeviceType.ContentItem());
        return items;
    }

    /**
     * Codes map as follows: 0 to QR scan, 110 to AP, 200 to wired, and 10 and 11 to manual bind
     * with types 1 and 2. Any other code does nothing.
     */
    AdapterDeviceType.DeviceTypeListener typeListener = new AdapterDeviceType.DeviceTypeListener() {
        @Override
        public void onTypeSelected(int type) {
            switch (type) {
                case 0:
                    startQrScanBind();
                    break;
                case 110:
                    startApBind();
                    break;
                case 200:
                    startWiredBind();
                    break;
                case 10:
                    startBindByType(1);
                    break;
                case 11:
                    startBindByType(2);
                    break;
            }
        }

        @Override
        public void onManualClick() {
            // Opens the manual screen at its "Wireless_mode" entry.
            Intent goWiFiMode = new Intent(activityInstance, ActivityManual.class);
            goWiFiMode.putExtra("index", "Wireless_mode");
            startActivity(goWiFiMode);
            applyExitTransition();
        }
    };

    /**
     * Supports two row kinds: DeviceTypeItem (view type 0) and ContentItem (view type 1).
     * onCreateDefViewHolder inflates and tags a holder by view type, and convert casts both holder
     * and item by that same type, so each item's getItemType must match the holder built for it.
     */
    public static class AdapterDeviceType extends AdapterBaseMultiType<MultiItemEntity, BaseViewHolder> {

        public interface DeviceTypeListener {
            void onTypeSelected(int type);

            void onManualClick();
        }

        private DeviceTypeListener listener;

        public AdapterDeviceType(List<MultiItemEntity> data, DeviceTypeListener listener) {
            super(data);
            this.listener = listener;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case DeviceTypeItem.ITEM_TYPE:
                    View item = LayoutInflater.from(parent.getContext()).inflate(ViewHolder.LAYOUT, parent, false);
                    item.setTag(DeviceTypeItem.ITEM_TYPE);
                    return new ViewHolder(item);
                case ContentItem.ITEM_TYPE:
                    View item2 = LayoutInflater.from(parent.getContext()).inflate(ViewHolderContent.LAYOUT, parent, false);
                    item2.setTag(ContentItem.ITEM_TYPE);
                    return new ViewHolderContent(item2);
            }
            // Any view type other than 0 or 1 gets no holder, so only the two item classes may be
            // put in the data list.
            return null;
        }

        @Override
        protected void convert(BaseViewHolder helper, final MultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case ContentItem.ITEM_TYPE:// 自定义的content item
                    bindManualItem((ViewHolderContent) helper, (ContentItem) item);
                    break;
                case DeviceTypeItem.ITEM_TYPE:
                    bindTypeItem((ViewHolder) helper, (DeviceTypeItem) item);
                    break;
            }
        }

        private void bindTypeItem(ViewHolder texts, final DeviceTypeItem item) {
            texts.icon.setImageResource(item.iconRes);
            texts.nameText.setText(item.nameRes);
            // The click reports the row's stored type code, which is the value typeListener
            // switches on.
            texts.allLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onTypeSelected(item.type);
                }
            });
        }

        private void bindManualItem(ViewHolderContent helper, ContentItem item) {
            helper.goSettingManual
                    .setOnClickListener(new ClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            listener.onManualClick();
                        }
                    });
        }

        /**
         * type is the code passed to onTypeSelected; iconRes and nameRes are drawable and string
         * resource ids bound in bindTypeItem.
         */
        public static class DeviceTypeItem implements MultiItemEntity {
            public static final int ITEM_TYPE = 0;

            int type;
            int iconRes;
            int nameRes;

            public DeviceTypeItem(int type, int iconRes, int nameRes) {
                this.type = type;
                this.iconRes = iconRes;
                this.nameRes = nameRes;

            }

            @Override
            public int getItemType() {
                return ITEM_TYPE;
            }
        }

        public static class ContentItem implements MultiItemEntity {
            public static final int ITEM_TYPE = 1;

            @Override
            public int getItemType() {
                return ITEM_TYPE;
            }
        }

        /**
         * Holder for the trailing tip row; only goSettingManual gets a click handler, in
         * bindManualItem.
         */
        public static class ViewHolderContent extends BaseViewHolder {

            private TextView tipText;
            private TextView goSettingManual;
            private ImageView image5g;

            public static final int LAYOUT = R.layout.item_device_type_5g_warning;

            public ViewHolderContent(View view) {
                super(view);
                tipText = view.findViewById(R.id.tv_5g_tip);
                goSettingManual = view.findViewById(R.id.vGoSettingManual);
                // setFlags replaces every existing paint flag with the underline flag, so
                // anti-aliasing is turned back on in the next line.
                goSettingManual.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                goSettingManual.getPaint().setAntiAlias(true);
                image5g = view.findViewById(R.id.img_5g);
            }
        }

        public static class ViewHolder extends BaseViewHolder {
            public static final int LAYOUT = R.layout.item_device_type;
            private LinearLayout allLayout;
            private ImageView icon;
            private TextView nameText;

            public ViewHolder(View view) {
                super(view);
                allLayout = (LinearLayout) view.findViewById(R.id.vAll);
                icon = (ImageView) view.findViewById(R.id.vIcon);
                nameText = (TextView) view.findViewById(R.id.vName);
            }
        }
    }

    /**
     * Looks up the title bar views and the device list from the window's decor view, so it needs
     * the content view to be set first.
     */
    private static class TitleBarHolder {
        private RelativeLayout titleLayout;
        private ImageButton leftButton;
        private AutoFitTextView middleText;
        private RecyclerView deviceList;

        public TitleBarHolder(View parent) {
            titleLayout = (RelativeLayout) parent.findViewById(R.id.vTitle);
            leftButton = (ImageButton) parent.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) parent.findViewById(R.id.vMiddle);
            deviceList = (RecyclerView) parent.findViewById(R.id.vList);
        }
    }

    /**
     * The lifecycle overrides only log under LOG_TAG and then delegate to the superclass.
     */
    @Override
    protected void onStart() {
        Logger.debug(LOG_TAG, "===onStart===");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.debug(LOG_TAG, "===onResume===");
        super.onResume();
    }

    @Override
    protected void onRestart() {
        Logger.debug(LOG_TAG, "===onRestart===");
        super.onRestart();
    }

    /**
     * 根据设备类型绑定设备
     */
    private void startBindByType(int bindType) {
        // The parameter shadows the field. The codes 1 or 2 from typeListener are paired with 6.
        // Result code 1 is set on this screen before it finishes; any other code leaves it open.
        final RequestBindBase requestBindBase = new RequestBindBase(
                bindType,
                6);
        BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        break;
                }
            }
        };

        ActivityNavigator.launchManualBind(activityInstance, requestBindBase, listener);
    }

    private void startQrScanBind() {
        // Static state shared with the scan screen is cleared here so that it starts from its
        // default type list instead of one set by another caller.
        ScanningQRCodeActivity2.addTypeList = null; // 恢复默认值，不从外部过来
        RequestBindBase p = new RequestBindBase(bindType);
        // Result codes 1 and 101 are each set on this screen before it finishes with the enter
        // transition; other codes are ignored.
        ActivityNavigator.launchChooseWay(activityInstance, p, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        applyEnterTransition();
                        break;
                    case 101:
                        setResult(101);
                        finish();
                        applyEnterTransition();
                        break;
                }
            }
        });
    }

    /**
     * Called only from the permission result for request 100. Carries bindType in the reserve
     * field, and forwards only result code 1.
     */
    private void startWifiBind() {
        RequestBindBase p = new RequestBindBase();
        p.setCommonIntReserve(bindType);
        ActivityNavigator.launchScanChooseWay(activityInstance, p, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        applyEnterTransition();
                        break;
                }
            }
        });
    }

    private void startWiredBind() {
        // The wired flow uses the pair 5 and 7. Result codes 1 and 10 both finish this screen
        // without calling setResult first.
        RequestBindBase p = new RequestBindBase(5, 7);
        p.setCommonIntReserve(bindType);
        ActivityNavigator.launchManualBind(activityInstance, p, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                switch (resultCode) {
                    case 1:
                    case 10:
                        finish();
                        break;
                }
            }
        });
    }

    private void startApBind() {
        // This local 4 shadows the bindType field. It is paired with 6, as in startBindByType, and
        // only result code 1 is forwarded.
        final int bindType = 4;
        final RequestBindBase requestBindBase = new RequestBindBase(
                bindType,
                6);
        BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        break;
                }
            }
        };

        ActivityNavigator.launchManualBind(activityInstance, requestBindBase, listener);
    }
}
