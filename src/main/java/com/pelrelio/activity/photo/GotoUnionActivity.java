/*
 * Lets the user choose one of three union types with the small, middle and large buttons, set the
 * WDR switch and preview a demo picture from assets. Tapping finish checks storage permission
 * first. When the permission is held, the camera id, the chosen type, the switch state and the
 * isFromAddFinish flag go to V2ShakeMashineActivity, and this screen closes. A denied or foreign
 * permission result leaves the screen through back.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;

import java.io.IOException;
import java.io.InputStream;

import util.ActivityUtils;

import permission.DeviceConnector;
import permission.PermissionCallback;

public class GotoUnionActivity extends BaseActivity implements PermissionCallback {
    private int cameraId;
    private PwSwitch wdrSwitch;
    private Button btnSmall, btnMiddle, btnLarge;
    private ImageView unionPic;
    /**
     * Starts at 101, the value selectUnionType assigns for the small button, so finishing without
     * touching a size button sends the small type.
     */
    private int unionType = 101;
    /**
     * Changed only by the switch listener, so false is sent until the user toggles the switch.
     */
    private boolean chooseWdr = false;
    /**
     * ShowUnionPicActivity opens the same asset name, so the preview matches this thumbnail only
     * while both names agree.
     */
    private String demoPicName = "ptz_pano_demo.jpg";

    /**
     * Built on first need and reused, so repeated taps on finish show the same dialog rather than
     * stacking new ones.
     */
    private PwInfoDialog infoDialog;

    private void startShakeActivity() {
        Intent i = new Intent(this, V2ShakeMashineActivity.class);
        i.putExtra("device_camera_id", cameraId);
        i.putExtra("shakemashine_union_type", unionType);
        i.putExtra("shakemashine_choose_wdr", chooseWdr);
        // Passes on the isFromAddFinish flag this screen received, defaulting to false, without
        // interpreting it here.
        i.putExtra("isFromAddFinish", getIntent().getBooleanExtra("isFromAddFinish", false));
        startActivity(i);
        // Finishing here removes this screen from the back stack, so back from the next screen
        // does not return to the type choice.
        finish();
        applyExitTransition();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setTitleResWithBack(R.string.union_style_choolse);
        btnSmall = (Button) findViewById(R.id.btn_small);
        btnSmall.setOnClickListener(this);
        btnMiddle = (Button) findViewById(R.id.btn_middle);
        wdrSwitch = (PwSwitch) findViewById(R.id.wdr_switch);
        wdrSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                chooseWdr = isOn;
            }
        });
        unionPic = (ImageView) findViewById(R.id.img_problem_union);//显示联动样板图片
        // try-with-resources closes the asset stream even when decoding fails; an IOException is
        // only logged, so the rest of initViews still runs and the image view keeps no background.
        try (InputStream is = getAssets().open(demoPicName)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and half height, so a 2000x1000 asset
            // becomes a 1000x500 bitmap with a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            unionPic.setBackground(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        unionPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//预览样板图片
                Intent i;
                i = new Intent(GotoUnionActivity.this, ShowUnionPicActivity.class);
                // FromID set to this class makes ShowUnionPicActivity hide its play button and
                // show the asset picture on a black background.
                i.putExtra("FromID", GotoUnionActivity.class.getName());
                startActivity(i);
                applyExitTransition();
            }
        });

        // The middle and large buttons, like the small one, pass taps to onViewClicked through
        // this activity as listener.
        btnMiddle.setOnClickListener(this);
        btnLarge = (Button) findViewById(R.id.btn_large);
        btnLarge.setOnClickListener(this);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.btn_finish);

    }

    /**
     * 点击下边选择大中小图片
     */
    private void selectUnionType(int id) {
        // Each branch greys the other two buttons and colors the chosen one, so only one looks
        // active; an id matching no branch leaves the colors and unionType unchanged.
        if (id == R.id.btn_small) {
            btnLarge.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            btnMiddle.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            btnSmall.setBackgroundColor(getResources().getColor(R.color.color_primary));
            unionType = 101;
        } else if (id == R.id.btn_middle) {
            btnLarge.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            btnSmall.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            btnMiddle.setBackgroundColor(getResources().getColor(R.color.color_primary));
            unionType = 102;
        } else if (id == R.id.btn_large) {
            btnMiddle.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            btnSmall.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            btnLarge.setBackgroundColor(getResources().getColor(R.color.color_primary));
            unionType = 103;
        }
    }

    private void showPermissionDialog() {
        if (infoDialog == null) {
            infoDialog = new PwInfoDialog(this);
            infoDialog.setContentText(R.string.permission_storage);
            infoDialog.setConfirmButton(R.string.go_to_settings, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityUtils.openAppSettings(GotoUnionActivity.this);
                }
            });
            infoDialog.hideCancelButton();
            infoDialog.setCanceledOnTouchOutside(false);
        }

        infoDialog.show();
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.btn_small) {//唐老鼠
            selectUnionType(R.id.btn_small);
        } else if (viewId == R.id.btn_middle) {//上半身
            selectUnionType(R.id.btn_middle);
        } else if (viewId == R.id.btn_large) {//全身联动
            selectUnionType(R.id.btn_large);
        } else if (viewId == R.id.btn_bar_back) {
            this.onBackPressed();
        } else if (viewId == R.id.btn_finish) {
            // With storage permission already held, the flow moves on at once.
            if (DeviceConnector.hasPermission(this, DeviceConnector.PermissionType.Storage)) {
                startShakeActivity();
            } else {
                // When shouldOpenSettings reports true, the dialog sends the user to app settings
                // instead of asking again; otherwise a request with code 100 goes out and its
                // answer arrives in onPermissionResult.
                if (ActivityUtils.shouldOpenSettings()) {
                    showPermissionDialog();
                    return;
                }
                connectDevice(this, DeviceConnector.PermissionType.Storage, 100, true);
            }

        }
    }

    @Override
    protected void applySystemInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.activity_goto_union), true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto_union);
        // Without a current account the screen closes before reading extras or building views.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        registerEventTarget(this);
        // A missing extra gives camera id 0, which is then forwarded as is.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventTarget(this);
    }


    @Override
    public void onPermissionResult(boolean granted, int requestCode) {
        // A denial, or a result for any other request code, leaves the screen; a grant for code
        // 100 does nothing here, so the user taps finish again to move on.
        if (!granted || requestCode != 100) {
            onBackPressed();
        }
    }
}
