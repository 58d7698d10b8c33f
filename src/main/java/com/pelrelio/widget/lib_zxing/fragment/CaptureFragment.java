package com.pelrelio.widget.lib_zxing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrelio.widget.qrcode.core.QRCodeView;
import com.pelrelio.widget.qrcode.zxing.ZXingView;

import app.snapshot.SnapshotCallback;

/**
 * Full-screen QR scanner: the camera preview of a ZXingView, scanning while the fragment is
 * resumed. A found code goes to the analyze callback with a picture of its frame (a code without
 * text counts as a failed capture); after a code, scanning waits for restartPreview.
 */
public class CaptureFragment extends Fragment implements QRCodeView.Delegate {

    public interface CameraInitCallback {
        void onInitError(Exception e);
    }

    public interface LightCallback {
        void onLightOn();

        void onLightOff();
    }

    /** Delay before the first frame is looked at, so the camera can focus. */
    static final int SPOT_DELAY_MS = 100;

    private ZXingView zxingView;
    private SnapshotCallback analyzeCallback;
    private CameraInitCallback cameraInitCallback;
    private LightCallback lightCallback;

    public void setAnalyzeCallback(SnapshotCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallback(CameraInitCallback cameraInitCallback) {
        this.cameraInitCallback = cameraInitCallback;
    }

    public void setLightCallback(LightCallback lightCallback) {
        this.lightCallback = lightCallback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        zxingView = new ZXingView(inflater.getContext());
        zxingView.setDelegate(this);
        return zxingView;
    }

    @Override
    public void onResume() {
        super.onResume();
        zxingView.startCamera();
        zxingView.startSpotDelay(SPOT_DELAY_MS);
    }

    @Override
    public void onPause() {
        closeFlashlight();
        zxingView.stopCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        zxingView.destroy();
        super.onDestroyView();
    }

    public void openFlashlight() {
        if (zxingView != null && zxingView.openFlashlight() && lightCallback != null) {
            lightCallback.onLightOn();
        }
    }

    public void closeFlashlight() {
        if (zxingView != null && zxingView.closeFlashlight() && lightCallback != null) {
            lightCallback.onLightOff();
        }
    }

    /** Scans again after a code was handed over. */
    public void restartPreview() {
        if (zxingView != null) {
            zxingView.startCamera();
            zxingView.startSpotDelay(SPOT_DELAY_MS);
        }
    }

    @Override
    public void onScanResult(String result) {
        if (analyzeCallback == null) {
            return;
        }
        if (result.isEmpty()) {
            analyzeCallback.onCaptureFailed();
        } else {
            analyzeCallback.onCaptured(zxingView.getLastFrame(), result);
        }
    }

    @Override
    public void onOpenCameraError() {
        if (cameraInitCallback != null) {
            cameraInitCallback.onInitError(new IllegalStateException("camera could not be opened"));
        }
    }
}
