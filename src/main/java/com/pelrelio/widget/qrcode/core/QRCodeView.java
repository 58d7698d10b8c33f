package com.pelrelio.widget.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Camera preview that looks for a code in the preview frames. startCamera opens the back camera
 * and shows its preview; startSpotDelay starts taking frames one at a time and handing each to
 * processData on a worker thread until one holds a code, which goes to the Delegate on the main
 * thread. Subclasses decide how a frame is decoded.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface Delegate {
        /** A code was found in a frame; spotting stops until startSpotDelay is called again. */
        void onScanResult(String result);

        void onOpenCameraError();
    }

    /** Pause between two frames that held no code. */
    static final int NEXT_FRAME_DELAY_MS = 200;

    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    protected Camera camera;
    private Delegate delegate;
    private boolean surfaceReady;
    private boolean spotting;

    private final Runnable requestFrame = new Runnable() {
        @Override
        public void run() {
            if (camera != null && spotting) {
                camera.setOneShotPreviewCallback(QRCodeView.this);
            }
        }
    };

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the back camera if it is not open yet; a camera that cannot be opened is reported. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onOpenCameraError();
            }
            return;
        }
        if (surfaceReady) {
            startPreview();
        }
    }

    /** Opens the camera again after stopCamera. */
    public void resumeCamera() {
        startCamera();
    }

    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                // a camera already stopped
            }
            camera.release();
            camera = null;
        }
    }

    /** Starts looking for a code after delayMs. */
    public void startSpotDelay(int delayMs) {
        spotting = true;
        ensureDecodeThread();
        mainHandler.removeCallbacks(requestFrame);
        mainHandler.postDelayed(requestFrame, delayMs);
    }

    public void stopSpot() {
        spotting = false;
        mainHandler.removeCallbacks(requestFrame);
    }

    /** Sets the camera zoom, limited to what the camera allows. */
    public void setCameraZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    /** Turns the torch on; false when there is no camera or it has no torch. */
    public boolean openFlashlight() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** Turns the torch off; false when there is no camera or it has no torch. */
    public boolean closeFlashlight() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private boolean setFlashMode(String mode) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return true;
    }

    /** Closes the camera and the decoding thread; the view is not used afterwards. */
    public void destroy() {
        stopCamera();
        delegate = null;
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    private void ensureDecodeThread() {
        if (decodeThread == null) {
            decodeThread = new HandlerThread("QRCodeView-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            if (delegate != null) {
                delegate.onOpenCameraError();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        if (!spotting || camera == null || decodeHandler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String result = processData(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!spotting) {
                            return;
                        }
                        if (result != null) {
                            spotting = false;
                            if (delegate != null) {
                                delegate.onScanResult(result);
                            }
                        } else {
                            mainHandler.postDelayed(requestFrame, NEXT_FRAME_DELAY_MS);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes one preview frame (NV21, width x height); null when it holds no code. Runs on the
     * decoding thread.
     */
    protected abstract String processData(byte[] data, int width, int height);
}
