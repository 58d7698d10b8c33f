/*
 * Shows a lamp view whose click calls ColorPickCallback.onReset on the host activity; the host is
 * taken from the activity on attach, and the click is wired once the view exists.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

public class IotLampSwitchFragment extends BaseFragment {

    public static IotLampSwitchFragment newInstance() {
        return new IotLampSwitchFragment();
    }

    ColorPickCallback host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is swallowed, so host stays null when the activity does not implement
        // ColorPickCallback.
        try {
            host = (ColorPickCallback) activity;
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_switch, container, false);
    }

    /**
     * bindViews must run before bindClick, because bindClick reads switchViews.lamp.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchViews = new SwitchViews();
        switchViews.bindViews(view);
        bindClick();
    }
    SwitchViews switchViews;

    private static class SwitchViews {
        static final int[] haloColors = new int[] {
                Color.WHITE,
                Color.argb(0, 255, 255, 255)
        };

        private ImageView lamp;
        private ImageView halo;
        private TextView switchText;
        int state = 0;

        public void bindViews(View root) {
            lamp = root.findViewById(R.id.vLamp);
            halo = root.findViewById(R.id.vHalo);
            switchText = root.findViewById(R.id.tvSwitch);
        }
    }



    /**
     * Each click goes straight to host.onReset and changes none of the views here.
     */
    public void bindClick() {
        switchViews.lamp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                host.onReset();
            }
        });
    }

}
