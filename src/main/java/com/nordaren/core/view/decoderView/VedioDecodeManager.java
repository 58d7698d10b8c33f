/*
 * Routes incoming play-stream packets to audio, hardware video, FFmpeg software and JPEG decoders,
 * which are created together when a renderer is registered and torn down when it is unregistered.
 * The lifecycle calls (init, start, setPaused, stopDecode, release2) fan out to whichever of the
 * audio, video and FFmpeg decoders exist. For each video frame, onPlayStreamCallback chooses
 * between the hardware path and FFmpeg using a static, process-wide list of resolutions that
 * earlier failed hardware decoding, keyed by camera id or file name. registerRenderTarget has to
 * run before frames arrive; until then, video frames are only counted and JPEG frames return true
 * untouched.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import com.nordaren.core.model.XmSysDataDef.XmPlayStreamInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.view.decoderView.data.PlayStreamDecoder;

import codec.StringCodec;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class VedioDecodeManager implements PlayStreamDecoder, IXmGlCtrl, StreamHost {
    /**
     * Shared by every instance and filled only by onDecodeFailure. Nothing shown ever clears it,
     * so a failing resolution keeps being routed to FFmpeg for the life of the process.
     */
    static List<HardDecodeErrInfo> decodeErrors = new ArrayList<>();
    private int cameraId;
    private String filename;
    private PlaybackRenderer renderTarget;
    /**
     * Holds the same StreamDecoder object as vedioDecoder whenever video decoding is registered.
     * It is null otherwise, which makes needsSoftDecode return false.
     */
    private StreamChecker decodeSelector;
    /**
     * Makes onGetStream fire only once per registration or listener change. Both
     * registerRenderTarget and setDetailStreamListener reset it.
     */
    private boolean streamCallbackSent;
    private AudioDecoder audioDecoder = null;
    private StreamDecodeCallback vedioDecoder = null;
    private FFmpegDecoder ffmpegDecoder = null;
    private JpgDecodeHandler jpgDecoder = null;
    private OnJpgDecodedListener jpgDecodedListener = null;
    private OnGetDetailStreamListener detailStreamListener = null;

    private boolean needsSoftDecode(XmPlayStreamInfo info) {
        return decodeSelector != null && decodeSelector.checkResolution(info);
    }

    /**
     * Compares the lowercased model and manufacturer against a fixed set of device strings. It is
     * consulted only for the 1792x1536 case in isKnownHardDecodeError.
     */
    private boolean isHardDecodeAllowed() {
        String deviceModel = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;

        // Block hardware decoding on specific device/manufacturer combos
        if (manufacturer.toLowerCase().equals("huawei")
                && deviceModel.toLowerCase().equals("huawei caz-al10")) {
            return false;
        }
        if (deviceModel.toLowerCase().equals("oppo r9s")) {
            return false;
        }
        if (deviceModel.toLowerCase().equals("vivo x9l")) {
            return false;
        }
        if (deviceModel.toLowerCase().equals("oppo r11t")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean setPaused(boolean paused) {
        boolean result = true;
        if (audioDecoder != null) {
            // true & x equals x, so the audio result seeds the total. Because the later lines use
            // &&, once one decoder returns false the decoders after it are not paused at all.
            result = true & audioDecoder.setPaused(paused);
        }

        if (vedioDecoder != null) {
            result = result && vedioDecoder.setPaused(paused);
        }

        if (ffmpegDecoder != null) {
            result = result && ffmpegDecoder.setPaused(paused);
        }

        SdkRegistry.getSystemInterface().getLogger().logWithArg("==pause_decode　{}", paused);

        return result;
    }

    @Override
    public boolean start() {
        if (audioDecoder != null) {
            audioDecoder.start();
        }

        if (vedioDecoder != null) {
            vedioDecoder.start();
        }

        if (ffmpegDecoder != null) {
            ffmpegDecoder.start();
        }
        SdkRegistry.getSystemInterface().getLogger().log("==start_decode");
        return true;
    }

    @Override
    public boolean release2() {
        boolean result = true;
        if (audioDecoder != null) {
            result = true & audioDecoder.release2();
        }

        if (vedioDecoder != null) {
            result = result && vedioDecoder.release2();
        }

        if (ffmpegDecoder != null) {
            result = result && ffmpegDecoder.release2();
        }

        SdkRegistry.getSystemInterface().getLogger().log("==unit_decode");

        return result;
    }

    @Override
    public boolean init() {
        boolean result = true;
        if (audioDecoder != null) {
            result = true & audioDecoder.init();
        }

        if (vedioDecoder != null) {
            result = result && vedioDecoder.init();
        }

        if (ffmpegDecoder != null) {
            result = result && ffmpegDecoder.init();
        }

        SdkRegistry.getSystemInterface().getLogger().log("==init_decode");

        return result;
    }

    @Override
    public boolean isAudioDecodeSwtiched() {
        if (audioDecoder == null) {
            return false;
        }
        return audioDecoder.isAudioSwitched();
    }

    @Override
    public boolean isNeedStreamCallback(XmPlayStreamInfo info) {
        boolean isKnownError = isKnownHardDecodeError(info);
        return !isKnownError;
    }

    @Override
    public boolean isReadyToCallback(int nVedioType) {
        // Stream types 2 and 3 are the ones sent to the audio decoder in onPlayStreamCallback, so
        // only they wait for it to be ready. Every other type is treated as ready at once.
        if (nVedioType == 2 || nVedioType == 3) {
            if (audioDecoder != null) {
                return audioDecoder.isReady();
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean isVedioNeedSoftDecoder(XmPlayStreamInfo info) {
        // The checks run in order: a global disable, then a recorded failure for this camera or
        // file, then the resolution check of the registered video decoder.
        if (StringCodec.isHardDecodeDisabled()) {
            return true;
        }
        if (isKnownHardDecodeError(info)) {
            return true;
        }
        return needsSoftDecode(info);
    }

    @Override
    public boolean stopDecode() {
        boolean result = true;
        if (audioDecoder != null) {
            result = true & audioDecoder.stopDecode();
        }

        if (vedioDecoder != null) {
            result = result && vedioDecoder.stopDecode();
        }

        if (ffmpegDecoder != null) {
            result = result && ffmpegDecoder.stopDecode();
            ((XmFFmpegDecoder) ffmpegDecoder).release();
        }
        SdkRegistry.getSystemInterface().getLogger().log("==stop_decode");
        return result;
    }

    @Override
    public void onDecodeFailure(int wid, int hei) {
        Logger.d("HardDecodeErr", "====onDecodeFailure==wid:" + wid + " hei:" + hei);
        for (HardDecodeErrInfo info : decodeErrors) {
            // A non-zero cameraId takes precedence. setCameraId clears the filename and
            // setFilename zeroes cameraId, so only one key is active at a time.
            if (cameraId != 0) {
                if (info.matchesCamera(cameraId, wid, hei)) {
                    return;
                }
            } else {
                if (!TextUtils.isEmpty(this.filename)) {
                    if (info.matchesFile(this.filename, wid, hei)) {
                        return;
                    }
                }
            }
        }

        if (cameraId != 0) {
            SdkRegistry.getSystemInterface().getLogger().logWithArgs("==HardDecodeErrInfo add cameraid:{} wid:{} hei:{}", cameraId, wid, hei);
            decodeErrors.add(new HardDecodeErrInfo(cameraId, wid, hei));
        } else {
            if (!TextUtils.isEmpty(this.filename)) {
                SdkRegistry.getSystemInterface().getLogger().logWithArgs("==HardDecodeErrInfo add mFilename:{} wid:{} hei:{}", this.filename, wid, hei);
                decodeErrors.add(new HardDecodeErrInfo(this.filename, wid, hei));
            }
        }
        Logger.d("HardDecodeErr", "onDecodeFailure wid:" + wid + " hei:" + hei);
    }

    /**
     * Matches the stream's width and height against the entries recorded for the current key. It
     * also returns true when hard decoding is globally disabled.
     */
    public boolean isKnownHardDecodeError(XmPlayStreamInfo info) {
        if (StringCodec.isHardDecodeDisabled()) {
            return true;     //if no able to use hard decoder,return yes it is
        }
        for (HardDecodeErrInfo errInfo : decodeErrors) {
            if (cameraId != 0) {
                if (errInfo.matchesCamera(cameraId, info.width, info.height)) {
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(filename)) {
                    if (errInfo.matchesFile(filename, info.width, info.height)) {
                        return true;
                    }
                }
            }
        }

        // This resolution cannot be hard-decoded on some devices
        return info.width == 1792 && info.height == 1536 && !isHardDecodeAllowed();
    }

    @Override
    public boolean onPlayStreamCallback(XmPlayStreamInfo info) {
        byte[] buff = null;
        boolean ret = true;

        try {
            // Copies the first buffersize bytes into a fresh array when no byteBuffer is set. A
            // source array shorter than buffersize makes arraycopy throw, which the catch turns
            // into a true return. buff stays null when no copy is made, so such audio frames are
            // not counted.
            if (info.buffersize > 0 && info.byteBuffer == null) {
                if (info.buff != null) {
                    buff = new byte[info.buffersize];

                    System.arraycopy(info.buff, 0, buff, 0, info.buffersize);

                    info.buff = buff;
                }
            }

            // Only the first type-0 frame after a registration or listener change triggers
            // onGetStream.
            if (info.streamType == 0) {
                if (!streamCallbackSent && detailStreamListener != null) {
                    detailStreamListener.onGetStream();
                    streamCallbackSent = true;
                }
            }

            if (info.streamType == 2) {
                if (audioDecoder != null) {
                    ret = audioDecoder.decodeFrame(info);
                }

                if (buff != null) {
                    StreamRateTimer.getInstance().onAudioFrame(buff.length);
                }
            } else if (info.streamType == 3) {
                if (audioDecoder != null) {
                    ret = audioDecoder.decodeFrame(info);
                }

                if (buff != null) {
                    StreamRateTimer.getInstance().onAudioFrame(buff.length);
                }
            } else if (info.streamType == 0
                    || info.streamType == 1) {
                // Every type-0 frame reports stream details and an I-frame count to both modules,
                // and every type-1 frame reports a P-frame count.
                if (info.streamType == 0) {
                    if (detailStreamListener != null) {
                        detailStreamListener.onGetDetailStream(0, info.encryptType, info.useRtsp);
                    }

                    ModuleManager.runAction(ModuleType.Realplay, new StringPair("iframecount", ""));
                    ModuleManager.runAction(ModuleType.Playback, new StringPair("iframecount", ""));
                } else {
                    ModuleManager.runAction(ModuleType.Realplay, new StringPair("pframecount", ""));
                    ModuleManager.runAction(ModuleType.Playback, new StringPair("pframecount", ""));
                }

                // Frames are decoded only when both video decoders exist, that is, after
                // registering with a DecoderType that includes video. Otherwise ret stays true.
                if (vedioDecoder != null && ffmpegDecoder != null) {
                    boolean h;

                    // Frames with encryptType 1 are not decoded at all, and h stays false. The
                    // renderer is then flagged as encrypted below.
                    if (info.encryptType == 1) {
                        h = false;
                    } else if (isKnownHardDecodeError(info)) {
                        // For a known failing resolution, hardware decoding is stopped and the
                        // frame is decoded by FFmpeg. The renderer is switched to FFmpeg output
                        // unless FFmpeg's decode state is 1.
                        vedioDecoder.stopDecode();
                        ffmpegDecoder.start();
                        h = ffmpegDecoder.decodeFrame(info);
                        if (renderTarget != null && ffmpegDecoder.getDecodeState() != 1) {
                            renderTarget.setDecodeWithFFmpeg(true);
                        }
                    } else {
                        // Otherwise the hardware decoder always receives the frame. If the
                        // resolution check asks for software decoding, FFmpeg is started alongside
                        // it but is not given this frame here.
                        boolean needSoftware = needsSoftDecode(info);
                        if (!needSoftware) {
                            ffmpegDecoder.stopDecode();
                        }
                        vedioDecoder.start();
                        h = vedioDecoder.decodeFrame(info);
                        if (needSoftware) {
                            ffmpegDecoder.start();
                            if (renderTarget != null && ffmpegDecoder.getDecodeState() != 1) {
                                renderTarget.setDecodeWithFFmpeg(true);
                            }
                        } else {
                            if (renderTarget != null) {
                                renderTarget.setDecodeWithFFmpeg(false);
                            }
                        }
                    }
                    if (renderTarget != null) {
                        if (info.encryptType == 1) {
                            renderTarget.setEncryption(true);
                        } else {
                            renderTarget.setEncryption(false);
                        }
                    }
                    ret = h;
                }
                // Counts the video bytes from buffersize even when no video decoder is registered.
                StreamRateTimer.getInstance().onVideoFrame(info.buffersize);
            } else if (info.streamType == 8) {
                // Without a JPEG decoder the frame is acknowledged with true. Otherwise the bitmap
                // is handed to the listener, if one is set, and false is returned.
                if (jpgDecoder == null) {
                    return true;
                }

                Bitmap bm = jpgDecoder.decodeJpg(info);

                if (jpgDecodedListener != null) {
                    jpgDecodedListener.onJpgDecoded(bm);
                }

                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, including one from a listener, is reported as success so that the
            // stream keeps flowing.
            ret = true;
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Tears down any previous decoders first, then creates them according to decodeType. For
     * example, VedioAndAudioDecoder creates a StreamDecoder, an XmFFmpegDecoder and an
     * XmAudioDecoder but no JPEG decoder. The new decoders are not initialised or started here.
     */
    public boolean registerRenderTarget(PlaybackRenderer render, DecoderType decodeType) {
        unregisterRenderTarget();

        renderTarget = render;
        render.setDecoder(this);

        if (decodeType == DecoderType.VedioDecoder
                || decodeType == DecoderType.VedioAndAudioDecoder
                || decodeType == DecoderType.AllDecoder) {

            // One object serves as both the frame decoder and the resolution checker, which keeps
            // the two fields in step.
            StreamDecoder mstreamDecoder = new StreamDecoder(render, this);
            vedioDecoder = mstreamDecoder;
            decodeSelector = mstreamDecoder;
            ffmpegDecoder = new XmFFmpegDecoder(render);
        }

        if (decodeType == DecoderType.AudioDecoder
                || decodeType == DecoderType.VedioAndAudioDecoder
                || decodeType == DecoderType.AllDecoder) {
            audioDecoder = new XmAudioDecoder();
        }

        if (decodeType == DecoderType.JpegDecoder
                || decodeType == DecoderType.AllDecoder) {
            jpgDecoder = new JpgDecoder(render);
        }

        streamCallbackSent = false;
        SdkRegistry.getSystemInterface().getLogger().log("==registerRenderTarget");
        return true;
    }

    public void setCameraId(int id) {
        // Clearing the filename makes cameraId the only key used for recording and looking up
        // hardware decode failures.
        filename = "";
        cameraId = id;
    }

    public void setFilename(String filename) {
        this.filename = filename;
        // A cameraId of 0 makes the filename the key, and an empty filename disables failure
        // tracking.
        cameraId = 0;
    }

    public void setRenderEnable(boolean vis) {
        if (renderTarget != null) {
            renderTarget.setRenderEnable(vis);
        }
    }

    @Override
    public boolean setAudioDecodeSwitch(boolean isAudioOn) {
        if (audioDecoder == null) {
            return false;
        }
        audioDecoder.setAudioSwitch(isAudioOn);
        return true;
    }

    public void setJpgDecodedListener(OnJpgDecodedListener jpgDecodedListener) {
        this.jpgDecodedListener = jpgDecodedListener;
    }

    public void setDetailStreamListener(OnGetDetailStreamListener listener) {
        this.detailStreamListener = listener;
        streamCallbackSent = false;
    }

    public void setStreamCountListener(OnStreamCountListener callback) {
        // StreamRateTimer is a shared singleton, so this listener receives counts from every
        // instance.
        StreamRateTimer.getInstance().setCountListener(callback);
    }

    /**
     * Each entry fills either cameraId or filename, and the other keeps its default of 0 or null.
     * A file lookup against a camera entry compares null with the given name.
     */
    static class HardDecodeErrInfo {

        String filename;
        int cameraId;
        int width;
        int height;

        HardDecodeErrInfo(String str, int width, int height) {
            this.filename = str;
            this.width = width;
            this.height = height;
        }

        HardDecodeErrInfo(int id, int width, int height) {
            this.cameraId = id;
            this.width = width;
            this.height = height;
        }

        public boolean matchesCamera(int i, int width, int height) {
            return cameraId == i && this.width == width && this.height == height;
        }

        public boolean matchesFile(String str, int width, int height) {
            return TextUtils.equals(filename, str) && this.width == width && this.height == height;
        }
    }

    /**
     * Stops and releases the video, FFmpeg, audio and JPEG decoders in that order and clears each
     * field. It then detaches the renderer and rebuilds its texture surface. With nothing
     * registered it only logs and returns true.
     */
    public boolean unregisterRenderTarget() {
        SdkRegistry.getSystemInterface().getLogger().log("==unregisterRenderTarget begin");
        if (vedioDecoder != null) {
            vedioDecoder.stopDecode();
            vedioDecoder.release2();
            vedioDecoder = null;
        }
        decodeSelector = null;
        SdkRegistry.getSystemInterface().getLogger().log("==unregisterRenderTarget mVedioDecoder stoped");
        if (ffmpegDecoder != null) {
            ffmpegDecoder.stopDecode();
            SdkRegistry.getSystemInterface().getLogger().log("==unregisterRenderTarget mFFmpegDecoder stop_decode");
            ffmpegDecoder.release2();
            ffmpegDecoder = null;
        }
        SdkRegistry.getSystemInterface().getLogger().log("==unregisterRenderTarget mFFmpegDecoder stoped");
        if (audioDecoder != null) {
            audioDecoder.stopDecode();
            audioDecoder.release2();
            audioDecoder = null;
        }
        SdkRegistry.getSystemInterface().getLogger().log("==unregisterRenderTarget mAudioDecoder stoped");
        if (jpgDecoder != null) {
            jpgDecoder.stopDecode();
            jpgDecoder.release2();
            jpgDecoder = null;
        }
        SdkRegistry.getSystemInterface().getLogger().log("==unregisterRenderTarget mJpgDecoder stoped " + renderTarget);

        if (renderTarget != null) {
            renderTarget.setDecoder(null);
            renderTarget.rebuildTextureSurface(false);
            renderTarget = null;
        }
        SdkRegistry.getSystemInterface().getLogger().log("==unregisterRenderTarget");
        return true;
    }

    /**
     * Selects which decoders registerRenderTarget creates. AllDecoder creates all four, and
     * JpegDecoder creates only the JPEG decoder.
     */
    public enum DecoderType {
        VedioDecoder,
        AudioDecoder,
        VedioAndAudioDecoder,
        JpegDecoder,
        AllDecoder
    }

}
