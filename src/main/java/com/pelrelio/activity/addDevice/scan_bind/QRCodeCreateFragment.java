/*
 * Shows a QR code that carries the Wi-Fi and account data a device needs in order to bind. The
 * host activity, cast in onAttach(Activity), supplies both the bind data and step navigation. In
 * onViewCreated the data is split into SSID, password and an XmQRCodeBindInfo made from domain,
 * language, BSSID, user id and gateway IP. The binder manager turns these into one string, and
 * QrCodeEncoder renders that string as a 400 by 400 bitmap in the image view. The back and next
 * buttons move the host's flow one step back or forward.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.QrCodeEncoder;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmQRCodeBindInfo;

import logging.Logger;

public class QRCodeCreateFragment extends BaseFragment {

    /**
     * Set in onAttach(Activity). onViewCreated calls it without a null check, so a host that does
     * not implement AddDeviceDataSource fails there.
     */
    AddDeviceDataSource dataHost;
    AddDeviceNavigator stepController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bind_scan_qr, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Logs the full bind data, which includes the Wi-Fi password it holds.
        Logger.debug("QRCodeCreateFragmentTAG","mIBindData:" + dataHost.getData().toString());
        XmBindInfo mIBindData = dataHost.getData();
        // The SSID and password go to createQRCodeStr as separate arguments; the remaining fields
        // travel in this info object.
        XmQRCodeBindInfo qrCodeBindInfo = new XmQRCodeBindInfo(mIBindData.getDomain(), mIBindData.getLanguage(),
                mIBindData.getBssid(), mIBindData.getUserId(), mIBindData.getGateWayIp());
        String sharedata = xmSystem.xmGetBinderManager().createQRCodeStr(mIBindData.getSsid(), mIBindData.getPassword(),
                qrCodeBindInfo);
        Logger.debug("QRCodeCreateFragmentTAG","qrCodeStr:" + sharedata);
        // The bitmap size is fixed at 400 by 400, whatever the size of the image view.
        Bitmap bmpQr = QrCodeEncoder.encode(sharedata, 400, 400);
        ImageView imgQR = (ImageView) rootView.findViewById(R.id.img_qr);
        imgQR.setImageBitmap(bmpQr);
        ImageButton btnBack = rootView.findViewById(R.id.btn_bar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepController.last();
            }
        });

        AutoFitTextView tvTitle = rootView.findViewById(R.id.tv_bar_title);
        tvTitle.setText(R.string.add_scan_qr);

        View vNext = rootView.findViewById(R.id.vNext);
        vNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepController.next();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is only printed, leaving the fields null, so the later calls in
            // onViewCreated would throw.
            dataHost= (AddDeviceDataSource) activity;
            stepController = (AddDeviceNavigator) activity;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
