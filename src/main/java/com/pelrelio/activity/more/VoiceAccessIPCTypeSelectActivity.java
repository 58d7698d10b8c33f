/*
 * Reuses the add-device type-picker layout and adapter to let the user choose a device type for
 * voice access. The list holds a single smart-camera entry with type 0. Picking it builds
 * VoiceAccessParams from that type and opens the voice access screen through ActivityNavigator.
 * initViews creates the view holder, so it must run before bindBackButton.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import navigation.ActivityNavigator;
import params.VoiceAccessParams;
import click.ClickListener;
import recycler.RecyclerSetup;

public class VoiceAccessIPCTypeSelectActivity extends BaseActivity {

    TitleBarViews views;

    /**
     * Shares the listener interface with the add-device flow; only onTypeSelected acts here, and
     * onManualClick does nothing.
     */
    AddDevice_ChoiceTypeActivity.AdapterDeviceType.DeviceTypeListener typeSelectListener = new AddDevice_ChoiceTypeActivity.AdapterDeviceType.DeviceTypeListener() {
        @Override
        public void onTypeSelected(int model_type) {
            // The selected model_type becomes the params handed to the voice access screen. The
            // only listed item uses 0, which VoiceAccessActivity treats as the case that hides the
            // Google and Tmall entries.
            VoiceAccessParams params = new VoiceAccessParams(model_type);
            // The result listener is empty, so whatever the voice access screen returns does not
            // change this screen.
            ActivityNavigator.launchVoiceAccess(VoiceAccessIPCTypeSelectActivity.this, params, new BaseActivity.ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                }
            });
        }

        @Override
        public void onManualClick() {
        }
    };

    private List<MultiItemEntity> buildDeviceTypeList() {
        List<MultiItemEntity> typeList = new ArrayList<>();
        // One item: model type 0 with the smart-camera icon and label.
        typeList.add(new AddDevice_ChoiceTypeActivity.AdapterDeviceType.DeviceTypeItem(0, R.drawable.pw_smart_camera, R.string.smart_camera));
        return typeList;
    }

    private void bindBackButton() {
        views.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                VoiceAccessIPCTypeSelectActivity.this.onBackPressed();
            }
        });
    }

    private void initViews() {
        views = new TitleBarViews(getWindow().getDecorView());
        views.titleText.setText(R.string.voice_access);
        List<MultiItemEntity> typeList = buildDeviceTypeList();
        AddDevice_ChoiceTypeActivity.AdapterDeviceType adapter = new AddDevice_ChoiceTypeActivity.AdapterDeviceType(typeList, typeSelectListener);
        // RecyclerSetup.attach binds the adapter to the list. The divider is added afterwards as a
        // separate decoration.
        RecyclerSetup.attach(activityInstance, views.recyclerView, adapter);
        views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(activityInstance, 1));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device__choice_type);
        initViews();
        bindBackButton();
    }

    private static class TitleBarViews {
        private RelativeLayout rootLayout;
        private ImageButton backButton;
        private AutoFitTextView titleText;
        private RecyclerView recyclerView;

        public TitleBarViews(View decorView) {
            // These ids belong to the add-device choice-type layout set in onCreate, so this
            // holder only works with that layout.
            this.rootLayout = (RelativeLayout) decorView.findViewById(R.id.vTitle);
            this.backButton = (ImageButton) decorView.findViewById(R.id.vLeft);
            this.titleText = (AutoFitTextView) decorView.findViewById(R.id.vMiddle);
            this.recyclerView = (RecyclerView) decorView.findViewById(R.id.vList);
        }
    }
}
