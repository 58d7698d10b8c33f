/*
 * Lists the accounts a camera is shared with and lets the user add or remove them. Each SDK call
 * (list, share, unshare) reports back through a callback. List results and list failures become
 * messages for ShareMessageHandler, which rewrites sharedUsers and switches between the list and
 * the empty placeholder. A successful share or unshare calls loadSharedUsers again, so after
 * either one the screen shows freshly fetched data. cameraId from the launching intent goes to
 * every SDK call, while uuid goes only to the share call. Error codes the SDK reports can be
 * turned into specific toasts by onErrorCode.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import com.pelrelio.activity.device.ShareUserAdapter;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;

import handler.WeakHandler;

import logging.Logger;

import listener.ErrorCodeListener;

/**
 * Description: 给设备添加附属帐号页面
 */
public class ShareDeviceActivity extends BaseActivity implements ErrorCodeListener {

    private ImageButton titleButton;

    private ListView shareListView;
    private LinearLayout noShareUserLayout;

    private PwInfoDialog addUserDialog;
    private PwInfoDialog deleteUserDialog;

    private ShareUserAdapter shareUserAdapter;

    private ShareMessageHandler messageHandler;

    private static final int MSG_GET_SHARE_USER = 100;
    private static final int MSG_REMOVE_SHARED_USER_SUCCESS = 102;
    private static final int MSG_NO_SHARED_USER = 103;

    /**
     * Refilled in place by the handler (clear, then addAll) rather than replaced, so it stays the
     * same instance that initViews passed to ShareUserAdapter; notifyDataSetChanged then redraws.
     */
    private List<XmSharedUserInfo> sharedUsers = new ArrayList<XmSharedUserInfo>();

    /**
     * Stays -1 when the launching intent carries no "cameraid" extra, and that value is then
     * passed to the SDK unchanged.
     */
    private int cameraId = -1;
    private String uuid;

    /**
     * Applies SDK results to the list and the two views; it changes the enclosing activity's
     * fields directly rather than going through the activity argument.
     */
    private class ShareMessageHandler extends WeakHandler<ShareDeviceActivity> {

        public ShareMessageHandler(ShareDeviceActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(ShareDeviceActivity activity, Message msg) {
            switch (msg.what) {
                // Replaces the whole list with the fetched one. If the result is empty, the list
                // is hidden and the placeholder is shown; with two users, the list shows and the
                // placeholder is hidden.
                case MSG_GET_SHARE_USER:
                    List<XmSharedUserInfo> list = (List<XmSharedUserInfo>) msg.obj;
                    sharedUsers.clear();
                    sharedUsers.addAll(list);
                    if (sharedUsers.size() > 0) {
                        noShareUserLayout.setVisibility(View.GONE);
                        shareListView.setVisibility(View.VISIBLE);
                    } else {
                        shareListView.setVisibility(View.GONE);
                        noShareUserLayout.setVisibility(View.VISIBLE);
                    }
                    shareUserAdapter.notifyDataSetChanged();
                    break;

                // Removes the entry at arg1, then re-checks the empty state the same way a full
                // load does.
                case MSG_REMOVE_SHARED_USER_SUCCESS:
                    int sharePosition = msg.arg1;
                    sharedUsers.remove(sharePosition);
                    if (sharedUsers.size() > 0) {
                        noShareUserLayout.setVisibility(View.GONE);
                        shareListView.setVisibility(View.VISIBLE);
                    } else {
                        shareListView.setVisibility(View.GONE);
                        noShareUserLayout.setVisibility(View.VISIBLE);
                    }
                    shareUserAdapter.notifyDataSetChanged();
                    break;

                // Sent when the fetch fails: only the visibility changes, and sharedUsers keeps
                // its previous entries.
                case MSG_NO_SHARED_USER:
                    shareListView.setVisibility(View.GONE);
                    noShareUserLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查用户名是否有效
     *
     * @param username username
     * @return true 如果用户名有效
     */
    private boolean isValidUserName(String username) {
        return true;
    }

    /**
     * 检查用户名是否可用（没有被使用）
     *
     * @param newUsername newUsername
     * @return true 如果用户名可用
     */
    private boolean isUserNameAvailable(String newUsername) {
        // Case-sensitive exact match against the names from the last successful load: with "bob"
        // listed, "bob" is rejected but "Bob" passes.
        for (int i = 0; i < sharedUsers.size(); i++) {
            if (newUsername.equals(sharedUsers.get(i).getUsername())) {
                return false;
            }
        }
        return true;
    }

    private void setupListItemClick() {
        shareListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The name is captured at click time, but the user id is looked up by that name
                // only when the user confirms, inside removeSharedUser.
                final String userName = sharedUsers.get(position).getUsername();
                deleteUserDialog = createInfoDialog(R.string.reminder, R.string.delete_shared_user, null, null,
                        new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                removeSharedUser(position, userName);
                            }
                        }, null);
                deleteUserDialog.show();
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        setTitleResWithBack(R.string.share_device);
        noShareUserLayout = (LinearLayout) findViewById(R.id.ll_no_share_user);
        shareListView = (ListView) findViewById(R.id.listview_share_dev);
        titleButton = (ImageButton) findViewById(R.id.imgbtn_common_title);
        titleButton.setOnClickListener(this);
        shareUserAdapter = new ShareUserAdapter(sharedUsers, this);
        shareListView.setAdapter(shareUserAdapter);
        shareListView.setSelector(R.drawable.listview_selector);

        // Runs the first fetch. Its callbacks post to messageHandler, so onCreate must create the
        // handler before calling initViews.
        loadSharedUsers();

    }

    private void shareToUser(String name) {

        // On success the list is fetched again rather than appended to locally. On failure
        // dispatchEvent is tried first, and the generic operate_err toast appears only when it
        // returns false.
        SdkRegistry.getInstance().xmShareDevice(this.cameraId, uuid, name, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer code) {
                ShareDeviceActivity.this.closeLoading();
                ToastUtil.show(ShareDeviceActivity.this, R.string.reconnect_camera_suc);
                loadSharedUsers();
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                ShareDeviceActivity.this.closeLoading();
                if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                    ToastUtil.show(ShareDeviceActivity.this, R.string.operate_err);
                }
            }
        });
    }

    private void loadSharedUsers() {
        // Both callbacks close this indicator. A null success list closes it and returns without
        // posting, which leaves the previous list and visibility unchanged.
        showLoading();

        SdkRegistry.getInstance().xmGetDeviceSharedUsers(this.cameraId, new OnXmListener<List<XmSharedUserInfo>>() {
            @Override
            public void onSuc(List<XmSharedUserInfo> list) {
                ShareDeviceActivity.this.closeLoading();

                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    list.size();
                    list.get(i).getUsername();
                    list.size();
                    list.get(i).getUserid();
                }


                // The fetched list travels in msg.obj and is copied into sharedUsers by the
                // MSG_GET_SHARE_USER case.
                Message msg = messageHandler.obtainMessage(MSG_GET_SHARE_USER);
                msg.obj = list;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo info) {
                ShareDeviceActivity.this.closeLoading();
                // The placeholder is shown whatever dispatchEvent returns; its result only decides
                // whether a specific toast appears.
                dispatchEvent(info.errId, info.errCode);
                Message msg = messageHandler.obtainMessage(MSG_NO_SHARED_USER);
                messageHandler.sendMessage(msg);
            }
        });
    }

    private void removeSharedUser(final int position, final String userName) {
        // Finds the id by scanning for the name. If several entries share that name, the last one
        // wins; if none matches, the request is sent with -1.
        int userId = -1;
        for (int i = 0; i < sharedUsers.size(); i++) {
            if (sharedUsers.get(i).getUsername().equals(userName)) {
                userId = sharedUsers.get(i).getUserid();
            }
        }
        Logger.log("AAAAA", "ShareDeviceActivity ===netTaskRemoveShareUser=== :" + cameraId + "," + userId);

        // No loading indicator is shown for the delete itself. On success the reload shows and
        // closes its own.
        SdkRegistry.getInstance().xmDeleteShareDevice(this.cameraId, userId, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                loadSharedUsers();

            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                    ToastUtil.show(ShareDeviceActivity.this, R.string.operate_err);
                }
            }
        });

    }

    private void showAddUserDialog() {
        addUserDialog = new PwInfoDialog(this);
        addUserDialog.setEditMode(true, "", 64, null, null).setTitleRes(R.string.add_shared_users)
                .setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Loading starts before validation, so each early return below must close
                        // it. When both checks pass, shareToUser's callbacks close it.
                        showLoading();
                        if (!isValidUserName(addUserDialog.getInputText().toString())) {
                            ShareDeviceActivity.this.closeLoading();
                            return;
                        }
                        // Duplicates are rejected against the current sharedUsers before any
                        // network call is made.
                        if (!isUserNameAvailable(addUserDialog.getInputText())) {
                            ShareDeviceActivity.this.closeLoading();
                            ToastUtil.show(ShareDeviceActivity.this, R.string.safe_name_already_exist);
                            return;
                        }
                        shareToUser(addUserDialog.getInputText());
                    }
                });
        addUserDialog.show();
    }

    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;

            case R.id.imgbtn_common_title:
                showAddUserDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        // With no current account the screen closes before reading extras or starting any SDK
        // call.
        if (SdkRegistry.getInstance().xmGetCurAccount() == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getExtras().getInt("cameraid", -1);
            uuid = intent.getExtras().getString("uuid");
        }
        Logger.log("AAAAAAAAAA", "ShareDeviceActivity   mCameraId:" + cameraId + ",mUuId:" + uuid);
        // Order matters: the handler must exist before initViews starts the first load, and
        // setupListItemClick needs shareListView, which initViews assigns.
        messageHandler = new ShareMessageHandler(this);
        initViews();
        setupListItemClick();
        addEventListener(this);
    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        // Returns true only for the four codes listed, after showing their own toast; any other
        // code returns false with no toast.
        boolean dispatched = false;
        switch (errCode) {
            case 0x66:
                ToastUtil.show(this, R.string.shared_device_failed_no_user);
                dispatched = true;
                break;
            case 0x1a0:
                ToastUtil.show(this, R.string.not_share_for_yourself);
                dispatched = true;
                break;
            case 0x1a1:
                ToastUtil.show(this, R.string.share_to_limit);
                dispatched = true;
                break;
            case 0x1a2:
                ToastUtil.show(this, R.string.operate_err);
                dispatched = true;
                break;
            default:
                break;
        }
        return dispatched;
    }

}
