/*
 * Feeds incoming stream frames into hardware MediaCodec decoders that draw onto surfaces supplied
 * by the renderer, and tracks the decode lifecycle in a DecodeState. Calls run in order: init,
 * then start, then decodeFrame for each frame, then stopDecode, then release2. start launches a
 * DecodeLoop thread, and createCodec and decodeFrame keep that loop pointed at the current codec.
 * When a key frame arrives with a new resolution, a fresh codec is built on the other texture slot
 * (1 or 2) and the renderer is switched to it. A sync flag, shared with checkResolution, keeps
 * rendering disabled after each switch until a zero-timestamp output is dequeued more than five
 * seconds later.
 */
package com.nordaren.core.view.decoderView;

import android.media.MediaCodec;
import android.util.SparseArray;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.view.decoderView.data.DecodeState;
import com.nordaren.core.view.decoderView.data.Decoder;

public class StreamDecoder implements Decoder, StreamDecodeCallback, StreamChecker {
    /**
     * Holds codecs keyed by texture slot number. createCodec releases the old entry for a slot
     * before storing the new one, and release2 releases every entry.
     */
    private SparseArray<MediaCodecDecoder> codecsBySurface = new SparseArray<>();
    private MediaCodecDecoder currentCodec;
    private PlaybackRenderer renderView;
    private DecodeState state = DecodeState.State_NoInit;
    private boolean paused = false;
    /**
     * While true, decodeFrame sets bit 256 on each queued input and passes false to dequeueOutput.
     * It is cleared only when output arrives more than 5000 ms after lastSwitchTime.
     */
    private boolean syncPending = true;
    private long lastSwitchTime = 0;
    private long lastTime = 0;

    DecodeListener frameStats;
    private Thread playThread;
    private DecodeLoop decodeLoop;
    long timeoutUs = 150000;

    private boolean decodeReady = false;

    StreamHost host;

    private boolean released = false;

    public StreamDecoder(PlaybackRenderer renderView, StreamHost host){
        this.renderView = renderView;
        this.host = host;
        frameStats = new DecodeListener(host);
    }
    /**
     * Holds the slot of the current codec. It is 0 before any codec exists, then alternates
     * between 1 and 2 on each resolution change, so each new codec is built on the other slot's
     * surface.
     */
    private int texIndex = 0;

    /**
     * Builds and initialises a decoder on the renderer's surface for slot textypes. It returns
     * null if the surface is missing, invalid or released, or if initCodec fails or throws. On
     * success the codec is stored in the slot and handed to decodeLoop, so start must have run
     * first.
     */
    private MediaCodecDecoder createCodec(byte[] sps, byte[] pps, int width, int height, int textypes) {
        if (codecsBySurface.get(textypes) == null) {
            RenderSurface surface = renderView.getSurface(textypes);
            if (surface == null) {
                return null;
            }
            if (!surface.getSurface().isValid() || surface.isReleased())
                return null;
            MediaCodecDecoder codec = new MediaCodecDecoder(surface, width, height, sps, pps);

            boolean success = false;
            try {
                success = codec.initCodec();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (success) {
                SdkRegistry.getSystemInterface().getLogger().log(" getNewCodec " + width + " " + height + " success " + textypes );


                codecsBySurface.put(textypes, codec);
                decodeLoop.setDecoder(codec);
                DecodeStateCheck.markCoderBuildSuccess();
                return codec;
            } else {
                return null;
            }
        } else {
            // The previous codec on this slot is released before the surface check. If the surface
            // then turns out to be unusable, the call returns null with the old codec already
            // released.
            codecsBySurface.get(textypes).release();
            RenderSurface surface = renderView.getSurface(textypes);
            if (surface == null) {
                return null;
            }
            if (!surface.getSurface().isValid() || surface.isReleased())
                return null;
            MediaCodecDecoder codec = new MediaCodecDecoder(surface, width, height, sps, pps);
            boolean success = false;
            try {
                success = codec.initCodec();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (success) {
                DecodeStateCheck.markCoderBuildSuccess();
                SdkRegistry.getSystemInterface().getLogger().log(" getNewCodec  replace index 0 ##" + width + " " + height + " success");
                decodeLoop.setDecoder(codec);
                codecsBySurface.put(textypes, codec);
                return codec;
            } else {
                return null;
            }
        }

    }

    /**
     * Forwards a debug event name and code to the SDK's system event distributor.
     */
    private void reportEvent(String evt, int code) {
        XmSysEventDistributor eventDistributor = (XmSysEventDistributor) SdkRegistry.getInstance().xmGetSysEventDistributor();
        eventDistributor.postDebugEvent(evt, code);
    }

    /**
     * Only toggles between State_Start (3) and State_pause (4). Before start, in NoInit, Init or
     * Stop (codes -1 to 2), it returns false. While paused, decodeFrame drops frames because it
     * only works in State_Start.
     */
    @Override
    public boolean setPaused(boolean paused) {
        if (state.stateCode < DecodeState.State_Start.stateCode) {
            return false;
        }
        this.paused = paused;
        if (paused) {
            state = DecodeState.State_pause;
        } else {
            state = DecodeState.State_Start;
        }


        return true;
    }

    /**
     * Requires init first; a call while started or paused returns true and changes nothing. Each
     * start builds a new DecodeLoop and thread and resets the stats and decode-state checks. It
     * also sets syncPending and disables rendering, so output is held back until resynced.
     */
    @Override
    public synchronized boolean start() {
        if (state.stateCode < DecodeState.State_Init.stateCode) {
            return false;
        }
        if (state.stateCode >= DecodeState.State_Start.stateCode) {
            return true;
        }
        paused = false;
        frameStats.reset();
        decodeLoop = new DecodeLoop(frameStats);
        playThread = new Thread(decodeLoop);
        playThread.start();
        state = DecodeState.State_Start;
        DecodeStateCheck.reset();


        syncPending = true;
        renderView.setStreamRenderEnable(false);
        lastSwitchTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Always returns true. Frames are dropped outside State_Start, while no codec exists, or when
     * codec creation fails. A usable key frame (streamType 0 with a size, sps and pps) may create
     * or replace the codec. The frame is then queued, one output is dequeued, and frameStats is
     * told about outputs and errors.
     */
    @Override
    public synchronized boolean decodeFrame(XmSysDataDef.XmPlayStreamInfo mPlayInfo) {
        long startTime = System.currentTimeMillis();
        if (state != DecodeState.State_Start) {
            return true;
        }
        boolean needCreate = false;
        try {
            // Drops a codec whose surface has been released or invalidated, so the next key frame
            // builds a new one.
            if (currentCodec != null && (currentCodec.getHost().isReleased() || !currentCodec.getHost().getSurface().isValid())) {//检查可用性
                SdkRegistry.getSystemInterface().getLogger().d(" ### vedio decode　isDiscard：{} isValid:{}", currentCodec.getHost().isReleased(),currentCodec.getHost().getSurface().isValid());
                decodeLoop.setDecoder(null);
                currentCodec.release();
                currentCodec = null;
            }
            if (mPlayInfo.streamType == 0 && mPlayInfo.width != 0 && mPlayInfo.height != 0 && mPlayInfo.sps != null && mPlayInfo.pps != null) {
                DecodeStateCheck.markInputedFrame();
                reportEvent("---GetVedioIframe--", 34);
                // The first codec always goes to slot 1, and the renderer is switched to that
                // slot.
                if (currentCodec == null) {
                    texIndex = 1;
                    frameStats.reset();
                    currentCodec = createCodec(mPlayInfo.sps, mPlayInfo.pps, mPlayInfo.width, mPlayInfo.height, texIndex);
                    if (currentCodec != null) {
                        reportEvent("---mCurMediaCodecCreate--", 35);
                        renderView.switchTexType(0, texIndex);
                        frameStats.onCodecCreated(mPlayInfo.width, mPlayInfo.height);
                        needCreate = true;
                    } else {
                        frameStats.onCodecCreateFailed(mPlayInfo.width, mPlayInfo.height);
                        return true;
                    }
                } else {
                    // On a size change the codec moves to the other slot (1 becomes 2, 2 becomes
                    // 1) so it gets a separate surface. The renderer is then switched with code 6.
                    if (!currentCodec.matchesSize(mPlayInfo.width, mPlayInfo.height)) {
                        if (texIndex == 1) {
                            texIndex = 2;
                        } else {
                            texIndex = 1;
                        }
                        frameStats.reset();
                        currentCodec = createCodec(mPlayInfo.sps, mPlayInfo.pps, mPlayInfo.width, mPlayInfo.height, texIndex);
                        if (currentCodec == null) {
                            frameStats.onCodecCreateFailed(mPlayInfo.width, mPlayInfo.height);
                            return true;
                        } else {
                            reportEvent("---mCurMediaCodecCreate--", 36);
                            renderView.switchTexType(6, texIndex);
                            frameStats.onCodecCreated(mPlayInfo.width, mPlayInfo.height);
                            needCreate = true;
                        }
                    }
                }
            }

            // Non-key frames that arrive before the first usable key frame are dropped here.
            if (currentCodec == null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        decodeLoop.setFrameRate(mPlayInfo.fps);
        int flag = 0;
        // While syncing, 256 is ORed into the input flag.
        if (syncPending) {
            flag |= 256;
        }

        int queueResult = 0;
        // Key frames are queued with type 2 and other frames with type 3. After a new codec is
        // created, syncing restarts and the five-second window is measured from this point.
        if (mPlayInfo.streamType == 0) {
            queueResult = currentCodec.queueInput(mPlayInfo.buff, 0, mPlayInfo.buff.length, mPlayInfo.width, mPlayInfo.height, 2, flag);
            if (needCreate) {
                syncPending = true;
                renderView.setStreamRenderEnable(false);
                lastSwitchTime = System.currentTimeMillis();
            }
        } else {
            queueResult = currentCodec.queueInput(mPlayInfo.buff, 0, mPlayInfo.buff.length, mPlayInfo.width, mPlayInfo.height, 3, flag);
        }

        MediaCodec.BufferInfo mediaInfo = new MediaCodec.BufferInfo();
        // While syncing, dequeueOutput is given false.
        int dequeueResult = currentCodec.dequeueOutput(!syncPending, mediaInfo);

        if(dequeueResult>=0) {
            frameStats.onFrameOutput();

            // Example: if lastSwitchTime is 10000 ms and the clock reads 15001 ms, syncPending
            // clears. Outputs are then drained while their timestamp is non-zero. Rendering is
            // re-enabled only when an output with timestamp 0 is reached; otherwise it stays off
            // and the check repeats on later frames.
            if (System.currentTimeMillis() - lastSwitchTime > 5000) {
                if (syncPending) syncPending = false;//发生了一次超时了，可以换同步标识了
                if (mediaInfo.presentationTimeUs != 0) {
                    while (currentCodec.dequeueOutput(!syncPending, mediaInfo) >= 0 && mediaInfo.presentationTimeUs != 0) {
                    }
                }

                if (mediaInfo.presentationTimeUs == 0) {
                    renderView.setStreamRenderEnable(true);
                }
            }



        }

        // A result of -4 from either dequeue or queue is counted as an error. A non-negative queue
        // result for a key frame is counted as a queued key frame.
        if( dequeueResult==-4 ){
            frameStats.onOutputError();
        }

        if( queueResult==-4 ){
            frameStats.onInputError(mPlayInfo.width, mPlayInfo.height);
        }else if( queueResult >=0 ){
            if( mPlayInfo.streamType==0 )
                frameStats.onKeyFrameQueued(mPlayInfo.width, mPlayInfo.height);


        }



        return true;


    }

    /**
     * Stops decoding, drops the renderer reference and releases every stored codec, returning to
     * State_NoInit. A call when already NoInit does nothing.
     */
    @Override
    public synchronized boolean release2() {
        if (state == DecodeState.State_NoInit) {
            return true;
        }
        stopDecode();
        renderView = null;
        for (int i = 0; i < codecsBySurface.size(); i++) {
            int index = codecsBySurface.keyAt(i);
            MediaCodecDecoder codec = codecsBySurface.get(index);
            if (codec != null) {
                codec.release();
            }
        }
        state = DecodeState.State_NoInit;
        return true;
    }

    /**
     * Moves NoInit to Init and leaves any later state unchanged.
     */
    @Override
    public synchronized boolean init() {
        if (state.stateCode >= DecodeState.State_Init.stateCode) {
            return true;
        }
        state = DecodeState.State_Init;
        return true;
    }

    /**
     * Works only from Start or pause. A repeat call when already stopped returns true, and a call
     * before start returns false. The steps run in order: the renderer switches to slot 0, the
     * loop is detached from the codec and stopped, and the codec is flushed but stays in
     * codecsBySurface. The thread is then joined, so it has ended before the state becomes Stop.
     */
    @Override
    public synchronized boolean stopDecode() {
        if (state == DecodeState.State_Stop) {
            return true;
        }

        if (state.stateCode < DecodeState.State_Start.stateCode) {
            return false;
        }
        SdkRegistry.getSystemInterface().getLogger().log("stop_decode----stop_decodestop_decode- over------ 1 ");

        renderView.switchTexType(0, 0);
        SdkRegistry.getSystemInterface().getLogger().log("stop_decode----stop_decodestop_decode- over------ 2 ");
        decodeLoop.setDecoder(null);
        SdkRegistry.getSystemInterface().getLogger().log("stop_decode----stop_decodestop_decode- over------ 3 ");
        decodeLoop.stop();
        SdkRegistry.getSystemInterface().getLogger().log("stop_decode----stop_decodestop_decode- over------ 4 ");
        if (currentCodec != null) {
            currentCodec.flush();
            currentCodec = null;
        }
        SdkRegistry.getSystemInterface().getLogger().log("stop_decode---stop_decodestop_decode- over------ 5 ");

        try {
            playThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (frameStats != null) frameStats.reset();
        state = DecodeState.State_Stop;
        SdkRegistry.getSystemInterface().getLogger().log("stop_decode----stop_decodestop_decode- over------  ");
        return true;
    }

    /**
     * Returns whether a resync is pending. A key frame whose size differs from the current codec,
     * or that arrives with no codec, sets syncPending and disables rendering before decodeFrame
     * runs. Non-key frames and zero sizes only return the current flag.
     */
    @Override
    public boolean checkResolution(XmSysDataDef.XmPlayStreamInfo mPlayInfo) {
        if (mPlayInfo.streamType != 0 || mPlayInfo.width == 0 || mPlayInfo.height == 0) return syncPending;
        if (currentCodec == null || !currentCodec.matchesSize(mPlayInfo.width, mPlayInfo.height)) {
            syncPending = true;
            renderView.setStreamRenderEnable(false);
        }
        return syncPending;
    }
}
