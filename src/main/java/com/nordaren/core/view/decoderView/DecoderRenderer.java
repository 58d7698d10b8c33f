/*
 * Renders decoded video streams and still images on a GLSurfaceView, handing the actual drawing to
 * a native renderer. Callers on other threads never touch GL state directly: they enqueue
 * RenderTask actions or post queueEvent runnables, and onDrawFrame runs the queued tasks on the GL
 * thread before it uploads any pending images and draws. Stream frames arrive through
 * SurfaceTextures held in textureSlots under keys 1 and 2, and FrameListener moves drawing to a
 * slot once that slot delivers a frame. onSurfaceCreated builds the slots, pause and destroy
 * release them, and resume or rebuildTextureSurface asks the next frame to recreate them.
 */
package com.nordaren.core.view.decoderView;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Surface;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.view.decoderView.data.Decoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import logging.Logger;
import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import resource.ResourceUtil;
import timer.CountdownTimer;

public class DecoderRenderer implements GLSurfaceView.Renderer, PlaybackRenderer {

    /**
     * initTextures fills only keys 1 and 2, so indices 0, 3, 4 and 5 pass isValidIndex but find no
     * slot, and onDrawFrame skips updateTexImage for them.
     */
    protected SparseArray<TextureSlot> textureSlots = new SparseArray<>();
    Bitmap timeBitmap;
    private Decoder decoder;
    private FrameListener frameListener;
    private Logger logger = SdkRegistry.getSystemInterface().getLogger();
    private boolean paused = true;
    /**
     * Both flags start true, and onSurfaceCreated clears them; while destroyed is true, getSurface
     * returns null and onDrawFrame only clears the screen.
     */
    private boolean destroyed = true;
    /**
     * Set on the caller's thread by rebuildTextureSurface and consumed under rebuildLock in
     * onDrawFrame.
     */
    boolean rebuildPending = false;
    /**
     * Static, so a single lock is shared by every renderer instance; rebuildTextureSurface waits
     * on it and onDrawFrame notifies it.
     */
    private static final Object rebuildLock = new Object();
    private RenderCallback renderCallback = null;

    boolean renderEnabled = true;
    boolean encrypted = false;
    private boolean errorLogged = false;

    /**
     * Drained only at the start of onDrawFrame, so each queued action runs on the GL thread before
     * that frame's flag checks and uploads.
     */
    BlockingQueue<RenderTask> taskQueue = new LinkedBlockingDeque<>();

    /**
     * drawTexIndex picks the slot whose SurfaceTexture is latched each frame; pendingTexIndex is
     * the slot expected to deliver next, and FrameListener or recoverTimer promotes it to
     * drawTexIndex.
     */
    private int drawTexIndex = 0;
    private int pendingTexIndex;
    private String pendingJpgPath = null;
    private byte[] pendingJpgBytes = null;
    private Bitmap pendingJpgBitmap = null;
    /**
     * These dirty and clear flags are set only inside queued tasks, and onDrawFrame consumes them
     * on the GL thread.
     */
    private boolean clear2DPending = false;
    private boolean texture2DDirty = false;
    private boolean panoDirty = false;
    private boolean pendingReset = false;
    private String panoPath = "";
    /**
     * Guards reads of timeBitmap while it is uploaded to the time texture.
     */
    private final Object bitmapLock = new Object();
    /**
     * switchTexType starts this timer for 2000 ms; when it fires, a queued task moves drawing to
     * pendingTexIndex even though no frame came from that slot. A frame from the pending slot, or
     * any image request, stops the timer before that happens.
     */
    CountdownTimer recoverTimer = new CountdownTimer(false, "RenderRecoverTimer") {

        @Override
        public void onTick() {
            Thread.currentThread().setName("XmRender RecoverTimer");
            try {
                RenderTask task = new CallbackTask(new RenderTask.TaskAction() {
                    @Override
                    public void execute() {
                        if (isValidIndex(pendingTexIndex)) {
                            drawTexIndex = pendingTexIndex;
                        }
                    }
                });
                taskQueue.put(task);
                task.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private GLSurfaceView glView;
    private boolean useFFmpeg = false;
    private boolean streamRenderEnabled = true;
    private Context context;
    XmGLNative nativeRenderer;

    /**
     * The device's GL ES version string, such as "3.0", becomes 3.0f; if it does not parse, 2.0f
     * is kept, and the value goes to the native renderer with the GL3 setting.
     */
    public DecoderRenderer(Context context, GLSurfaceView glView) {
        this.glView = glView;
        this.context = context;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        float ver = 2.0f;
        try {
            ver = Float.valueOf(configurationInfo.getGlEsVersion());
            SdkRegistry.getSystemInterface().getLogger().log("==opengl version fromAc:" + configurationInfo.getGlEsVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean forceGl3 = SdkRegistry.getInstance().isGl3Enabled();
        nativeRenderer = new XmGLNative(ver, forceGl3);
        frameListener = new FrameListener();
    }

    /**
     * Runs from onSurfaceCreated on a new GL context, where earlier textures no longer exist.
     * Slots 1 and 2 are built on the same native stream texture id, each with its own
     * SurfaceTexture and Surface, and both report to frameListener. The border image, pano image,
     * time bitmap and any pending 2D image are then uploaded again from the values kept in fields.
     */
    private void initTextures() {
        int stream1Id = nativeRenderer.getStreamTextureId(false);
        GlTextureUtil.checkGlError("gen texture id");
        SurfaceTexture st1 = new ExternalTexture(stream1Id);
        st1.setOnFrameAvailableListener(frameListener);
        textureSlots.put(1, new TextureSlot(stream1Id, st1, new Surface(st1)));

        Logger.d("RenderLife", "---initSurfaceInfoFromNative---2");
        int stream2Id = stream1Id;
        SurfaceTexture st2 = new ExternalTexture(stream2Id);

        st2.setOnFrameAvailableListener(frameListener);
        textureSlots.put(2, new TextureSlot(stream2Id, st2, new Surface(st2)));

        int borderTextureId = nativeRenderer.getBorderTextureId();
        int resid = ResourceUtil.getResourceId(context, "xm_frame");
        // The border image is loaded only when the lookup gives a non-negative id.
        if (resid >= 0) {
            GlTextureUtil.loadResourceImage(context, borderTextureId, resid);
        }
        if (panoPath != null) {
            GlTextureUtil.loadImagePath(context, nativeRenderer.getPanoTextureId(), panoPath);
        }
        // A cheap null test comes before taking bitmapLock, and the test is repeated under the
        // lock before the upload.
        if (timeBitmap != null) {
            synchronized(bitmapLock) {
                if (timeBitmap != null) {
                    GlTextureUtil.loadBitmap(nativeRenderer.getTimeTextureId(), timeBitmap);
                }
            }
        }
        if (panoPath != null) {
            GlTextureUtil.loadImagePath(context, nativeRenderer.getPanoTextureId(), panoPath);
        }
        if (pendingJpgPath != null) {
            GlTextureUtil.loadImagePath(context, nativeRenderer.get2DTextureId(), pendingJpgPath);
        }
        if (pendingJpgBytes != null) {
            GlTextureUtil.loadImageBytes(context, nativeRenderer.get2DTextureId(), pendingJpgBytes);
        }
        if (pendingJpgBitmap != null) {
            GlTextureUtil.loadBitmap(nativeRenderer.get2DTextureId(), pendingJpgBitmap);
        }
    }

    private boolean isValidIndex(int i) {
        return i >= 0 && i < 6;//暂只支持0-5
    }

    /**
     * Must run on the GL thread with a current context. A string such as "OpenGL ES 3.2 ..."
     * splits on spaces into a third token "3.2", giving 3.2f. Fewer than three tokens, an
     * unparsable token or a null string all end in 2f.
     */
    private float parseGlVersion() {
        String ver = GLES20.glGetString(GLES20.GL_VERSION);
        try {
            String[] sps = ver.split(" ");
            if (sps != null && sps.length >= 3) {
                return Float.valueOf(sps[2]);
            }
        } catch (Exception e) {

        }
        return 2f;
    }

    /**
     * For each slot that has a SurfaceTexture, this runs the wrapper's release callback, marks the
     * wrapper released and detaches the frame listener so no more frames are queued. The
     * SurfaceTexture itself is released only when the flag is true. Slots stay in the map until
     * onSurfaceCreated clears it or rebuildTextures replaces their contents.
     */
    private void releaseTextures(boolean releaseSurfaceText) {
        for (int i = 0; i < textureSlots.size(); i++) {
            int key = textureSlots.keyAt(i);
            TextureSlot slot = textureSlots.get(key);
            if (slot != null) {
                if (slot.surfaceTexture != null) {
                    slot.renderSurface.release();
                    slot.renderSurface.setReleased(true);
                    slot.surfaceTexture.setOnFrameAvailableListener(null);
                    if (releaseSurfaceText) {
                        slot.surfaceTexture.release();
                    }
                }
            }
        }
    }

    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public void clearTimeDraw() {
        nativeRenderer.setTimeboardDrawable(false);
    }

    @Override
    public synchronized RenderSurface getSurface(int surfaceIndex) {
        if (destroyed) {
            return null;
        } else {
            TextureSlot slot = textureSlots.get(surfaceIndex);
            if (slot == null) {
                return null;
            } else {
                Logger.d("SurfaceLife", "----getSurface--- " + surfaceIndex);
                return slot.renderSurface;
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // run the tasks queued from other threads on the GL thread
        try {
            // Exceptions are caught outside the loop, so a failing task ends the drain for this
            // frame and the remaining tasks wait for the next one.
            while (taskQueue.peek() != null) {
                RenderTask task = taskQueue.take();
                task.execute();
            }
        } catch (Exception e) {

        }
        // onBeforeDraw runs every frame, even when the frame below turns out blank.
        nativeRenderer.onBeforeDrawFrame();
        if (renderCallback != null) {
            renderCallback.onBeforeDraw();
        }
        // The clear happens before the destroyed and encrypted checks, so those states show a
        // black frame rather than the last image.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        if (destroyed || encrypted) {
            return;
        }
        // After a rebuild the frame ends without drawing, and notifyAll wakes a
        // rebuildTextureSurface caller that is waiting up to 200 ms.
        synchronized (rebuildLock) {
            if (rebuildPending) {
                rebuildPending = false;
                rebuildTextures();
                rebuildLock.notifyAll();
                if (!renderEnabled) {
                    rebuildLock.notifyAll();
                }
                return;
            }
        }
        if (!renderEnabled) {
            return;
        }
        // Latches the newest frame of the draw slot; exceptions from updateTexImage are ignored
        // and drawing continues.
        TextureSlot targetTexSlot = textureSlots.get(drawTexIndex);
        if (targetTexSlot != null) {
            if (targetTexSlot.surfaceTexture != null) {
                try {
                    targetTexSlot.surfaceTexture.updateTexImage();
                } catch (Exception e) {
                }
            }
        }
        // In mode 0, which FrameListener sets, nothing is drawn until slot 1 or slot 2 has
        // received a frame since creation, pause or rebuild.
        if (nativeRenderer.getDrawMode() == 0) {
            TextureSlot s1 = textureSlots.get(1);
            TextureSlot s2 = textureSlots.get(2);
            if (s1 == null || s2 == null || !s1.hasNewFrame && !s2.hasNewFrame) {
                return;
            }
        }
        if (timeDirty) {
            if (timeBitmap != null) {
                timeDirty = false;
                synchronized (bitmapLock) {
                    if (timeBitmap != null) {
                        GlTextureUtil.loadBitmap(nativeRenderer.getTimeTextureId(), timeBitmap);
                    }
                }
            }
        }
        if (panoDirty) {
            {
                if (panoPath != null) {
                    panoDirty = false;
                    GlTextureUtil.loadImagePath(context, nativeRenderer.getPanoTextureId(), panoPath);
                }
            }
        }
        // Each playJpg variant leaves exactly one of path, bytes and bitmap non-null, so one of
        // these three blocks uploads and clears texture2DDirty, and the others skip.
        if (texture2DDirty) {
            if (pendingJpgPath != null) {
                texture2DDirty = false;
                GlTextureUtil.loadImagePath(context, nativeRenderer.get2DTextureId(), pendingJpgPath);
            }
        }
        if (texture2DDirty) {
            if (pendingJpgBytes != null) {
                texture2DDirty = false;
                GlTextureUtil.loadImageBytes(context, nativeRenderer.get2DTextureId(), pendingJpgBytes);
            }
        }
        if (texture2DDirty) {
            if (pendingJpgBitmap != null) {
                texture2DDirty = false;
                GlTextureUtil.loadBitmap(nativeRenderer.get2DTextureId(), pendingJpgBitmap);
            }
        }
        // Runs after the uploads. If requestClear2D is queued after playJpg in the same drain, the
        // image uploads and is cleared in that frame. If it is queued before playJpg, the playJpg
        // task cancels the clear.
        if (clear2DPending) {
            clear2DPending = false;
            GlTextureUtil.clearTexture(nativeRenderer.get2DTextureId());
            pendingJpgPath = null;
            pendingJpgBytes = null;
            pendingJpgBitmap = null;
        }
        // A negative result reaches the system logger only once per renderer, because errorLogged
        // is never reset, while the debug log records every failure.
        int err = nativeRenderer.onDrawFrame(parseGlVersion());
        if (err >= 0) {
            // On success the playback and realplay modules are notified, the draw flag is marked,
            // and frameCallback fires before renderCallback.
            ModuleManager.runAction(ModuleType.Playback, new StringPair("drawsuc", ""));
            ModuleManager.runAction(ModuleType.Realplay, new StringPair("drawsuc", ""));
            DecodeStateCheck.markDrawSuccess();
            if (frameCallback != null) {
                frameCallback.onFrameReady();
            }
            if (renderCallback != null) {
                renderCallback.onDrawn();
            }
        } else {
            if (!errorLogged) {
                errorLogged = true;
                SdkRegistry.getSystemInterface().getLogger().log("===onDrawframe Error:" + err);
            }
            Logger.d("onDrawFRame", "---onDrawFrame err----- " + err);
        }
    }

    private boolean timeDirty;

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, final int width, final int height) {
        Logger.d("RenderLife", "---onSurfaceChanged---");
        nativeRenderer.onSurfaceChange(width, height);
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        SdkRegistry.getSystemInterface().getLogger().log("==opengl version:" + GLES20.glGetString(GLES20.GL_VERSION));
        textureSlots.clear();
        nativeRenderer.onSurfaceCreate(parseGlVersion());
        initTextures();
        GlTextureUtil.checkGlError("onSurfaceCreated");
        destroyed = false;
        paused = false;
    }

    @Override
    public void onYUVFrameAvailable() {
        if (useFFmpeg) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (useFFmpeg) {
                        nativeRenderer.setDrawMode(2);
                        useFFmpeg = false;
                    }
                }
            });

        }
    }

    /**
     * The task only sets the flag; the 2D texture and the stored image sources are cleared on the
     * next onDrawFrame.
     */
    public boolean requestClear2D() {
        try {
            RenderTask task = new CallbackTask(new RenderTask.TaskAction() {
                @Override
                public void execute() {
                    clear2DPending = true;
                }
            });
            taskQueue.put(task);
            task.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    @Override
    public boolean playJpg(final String path) {
        try {
            RenderTask task = new CallbackTask(new RenderTask.TaskAction() {
                @Override
                public void execute() {
                    pendingJpgPath = path;
                    texture2DDirty = true;
                    pendingJpgBytes = null;
                    pendingJpgBitmap = null;
                    recoverTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    clear2DPending = false;
                }
            });
            taskQueue.put(task);
            task.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    @Override
    public boolean playJpg(final byte[] bytes) {
        try {
            RenderTask task = new CallbackTask(new RenderTask.TaskAction() {
                @Override
                public void execute() {
                    pendingJpgBytes = bytes;
                    pendingJpgPath = null;
                    pendingJpgBitmap = null;
                    texture2DDirty = true;
                    recoverTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    clear2DPending = false;
                }
            });
            taskQueue.put(task);
            task.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    @Override
    public boolean playJpg(final Bitmap bitmap) {
        try {
            RenderTask task = new CallbackTask(new RenderTask.TaskAction() {
                @Override
                public void execute() {
                    pendingJpgPath = null;
                    texture2DDirty = true;
                    pendingJpgBytes = null;
                    pendingJpgBitmap = bitmap;
                    recoverTimer.stop();
                    nativeRenderer.setDrawMode(1);
                    clear2DPending = false;
                }
            });
            taskQueue.put(task);
            task.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    @Override
    public boolean playMixPTZJpg(final String path) {
        try {
            RenderTask task = new CallbackTask(new RenderTask.TaskAction() {
                @Override
                public void execute() {
                    panoPath = path;
                    panoDirty = true;
                    recoverTimer.stop();
                }
            });
            taskQueue.put(task);
            task.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        glView.postInvalidate();
        return true;
    }

    public synchronized boolean checkTime(Time s) {

        return true;
    }

    @Override
    public void rebuildTextureSurface(boolean waitFor) {

        rebuildPending = true;
        LogUtil.i("[XmRender]===rebuildYUVTextureId===1");
        nativeRenderer.rebuildYUVTextureId();
        glView.postInvalidate();
        if (waitFor) {
            synchronized (rebuildLock) {
                if (rebuildPending) {
                    try {
                        rebuildLock.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.d("RenderLife", "==rebuildTextureSurface out of time===");
                        return;
                    } catch (Exception e) {

                    }
                }
            }
        }
        Logger.d("RenderLife", "==rebuildTextureSurface suc===");
    }

    @Override
    public void setDecodeWithFFmpeg(boolean decodeWithFFmpeg) {
        if (decodeWithFFmpeg)
            useFFmpeg = true;
    }


    @Override
    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void setEncryption(boolean b) {
        encrypted = b;
    }

    @Override
    public void setRenderEnable(boolean b) {
        renderEnabled = b;
    }

    @Override
    public boolean setStreamRenderEnable(boolean b) {
        this.streamRenderEnabled = b;
        return true;
    }

    @Override
    public boolean switchTexType(final int drawIndex, final int pendingIndex) {
        try {
            RenderTask task = new CallbackTask(new RenderTask.TaskAction() {
                @Override
                public void execute() {
                    boolean beginCounting = false;
                    if (isValidIndex(drawIndex)) {
                        drawTexIndex = drawIndex;
                        beginCounting = true;
                    }
                    if (isValidIndex(pendingIndex)) {
                        pendingTexIndex = pendingIndex;//更新pending
                        beginCounting = true;
                    }
                    // either valid index restarts the recover timeout
                    if (beginCounting) {
                        recoverTimer.stop();
                        recoverTimer.start(2000, false);
                    }
                }
            });
            taskQueue.put(task);
            task.commit();
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * destroyed is set first, so getSurface and onDrawFrame stop using the slots before native
     * teardown and texture release.
     */
    public void destroy() {
        destroyed = true;
        nativeRenderer.onSurfaceDestory();
        nativeRenderer.nativeDestroy();
        releaseTextures(true);
        recoverTimer.stop();
    }

    /**
     * Clearing hasNewFrame means mode 0 draws nothing until fresh frames arrive after the slots
     * are rebuilt.
     */
    public void pause() {
        paused = true;
        for (int i = 0; i < textureSlots.size(); i++) {
            int key = textureSlots.keyAt(i);
            TextureSlot slot = textureSlots.get(key);
            if (slot != null) {
                slot.hasNewFrame = false;
            }
        }
        releaseTextures(true);
    }

    /**
     * Blocks the caller for up to 200 ms while the GL thread recreates the slots released by
     * pause.
     */
    public void resume() {
        paused = false;
        rebuildTextureSurface(true);
    }

    /**
     * Called from onDrawFrame on the GL thread. It expects each existing slot to hold a
     * SurfaceTexture, and it builds a new SurfaceTexture, listener and RenderSurface on the slot's
     * unchanged texture id.
     */
    public void rebuildTextures() {
        SdkRegistry.getSystemInterface().getLogger().log("###realRebuildTextureSurface");
        TextureSlot slot1 = textureSlots.get(1);
        if (slot1 != null) {
            slot1.surfaceTexture.release();
            slot1.renderSurface.release();
            slot1.renderSurface.setReleased(true);
            slot1.hasNewFrame = false;
            slot1.surfaceTexture = new ExternalTexture(slot1.textureId);
            slot1.surfaceTexture.setOnFrameAvailableListener(frameListener);
            slot1.renderSurface = new RenderSurface(new Surface(slot1.surfaceTexture));
        }
        TextureSlot slot2 = textureSlots.get(2);
        if (slot2 != null) {
            slot2.surfaceTexture.release();
            slot2.renderSurface.release();
            slot2.renderSurface.setReleased(true);
            slot2.hasNewFrame = false;
            slot2.surfaceTexture = new ExternalTexture(slot2.textureId);
            slot2.surfaceTexture.setOnFrameAvailableListener(frameListener);
            slot2.renderSurface = new RenderSurface(new Surface(slot2.surfaceTexture));
        }
    }

    private DrawCallback frameCallback;

    public void setFrameCallback(DrawCallback callback) {
        this.frameCallback = callback;
    }

    /**
     * Holds one stream input; FrameListener sets hasNewFrame, and pause and rebuildTextures clear
     * it.
     */
    private static class TextureSlot {
        int textureId;
        SurfaceTexture surfaceTexture;
        RenderSurface renderSurface;
        boolean hasNewFrame;

        TextureSlot(int textureId, SurfaceTexture surfaceTexture, Surface surface) {
            this.textureId = textureId;
            this.surfaceTexture = surfaceTexture;
            this.renderSurface = new RenderSurface(surface);
            this.hasNewFrame = false;
        }
    }

    /**
     * Frame notifications are moved onto the GL thread, so slot and index fields change only
     * there. The identity check accepts a frame only from the SurfaceTexture now in the pending
     * slot, so frames from another slot or a replaced texture are ignored. streamRenderEnabled is
     * checked again because it may change between posting and running.
     */
    public class FrameListener implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
            if (streamRenderEnabled) {
                glView.queueEvent(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (streamRenderEnabled) {
                                    TextureSlot slot =
                                            textureSlots.get(pendingTexIndex);
                                    if (slot != null && slot.surfaceTexture == surfaceTexture) {
                                        drawTexIndex = pendingTexIndex;
                                        recoverTimer.stop();
                                        nativeRenderer.setDrawMode(0);
                                        nativeRenderer.rebuildYUVTextureId();
                                        slot.hasNewFrame = true;
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Called after each successful native draw, before RenderCallback.onDrawn.
     */
    public interface DrawCallback {
        void onFrameReady();
    }

    /**
     * onBeforeDraw runs every frame after the task queue drains; onDrawn runs only after a
     * successful native draw.
     */
    public interface RenderCallback {
        void onDrawn();

        void onBeforeDraw();
    }
}
