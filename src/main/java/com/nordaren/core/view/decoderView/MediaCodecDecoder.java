/*
 * Wraps an Android MediaCodec H.264 decoder that renders straight onto the Surface of a
 * RenderSurface host. The codec is created lazily by initCodec from the stored size and SPS/PPS on
 * the first queueInput or dequeueOutput. One thread feeds compressed frames through queueInput
 * under inputLock while another drains decoded frames through dequeueOutput under outputLock, and
 * each MediaCodec call is also wrapped in codecLock so the two paths never call into the codec at
 * once. flush and release take both locks before touching the codec, and after release every other
 * call returns -1.
 */
package com.nordaren.core.view.decoderView;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.view.decoderView.data.BufferUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class MediaCodecDecoder implements RenderSurface.ReleaseCallback {
    /**
     * Static, so only the first codec created in the process logs its supported color formats;
     * initCodec clears the flag after logging.
     */
    private static boolean colorFormatLogged = true;
    private int width;
    private int height;
    private RenderSurface host;
    private MediaCodec _codec;
    private ByteBuffer spsBuffer;
    private ByteBuffer ppsBuffer;
    /**
     * Output buffer array cached at start and refreshed when dequeueOutputBuffer reports that the
     * buffers changed.
     */
    private ByteBuffer[] outputBuffers;
    /**
     * True once initCodec has created, configured and started the codec, so later calls skip
     * initialisation.
     */
    private boolean codecReady = false;
    /**
     * Set by release and never cleared, so a released instance cannot be reused.
     */
    private boolean released = false;
    /**
     * Serialises single MediaCodec calls between the input and output threads; it is separate from
     * the monitor initCodec synchronizes on.
     */
    private final Object codecLock = new Object();
    /**
     * Held for the whole of queueInput, just as outputLock is for dequeueOutput; flush and release
     * need both.
     */
    private ReentrantLock inputLock = new ReentrantLock();
    private ReentrantLock outputLock = new ReentrantLock();
    /**
     * Wall-clock milliseconds when an input buffer was last obtained; lastOutputTime below does
     * the same for output.
     */
    long lastInputTime = 0;
    /**
     * Per instance, so each new decoder posts the debug event once, for its first decoded frame.
     */
    private boolean firstFrame = true;
    private boolean formatChanged = false;
    long lastOutputTime = 0;
    private boolean flushRequested = false;

    public MediaCodecDecoder(RenderSurface host, int width, int height, byte[] sps, byte[] pps) {
        this.host = host;
        this.width = width;
        this.height = height;
        this.spsBuffer = BufferUtil.toDirectBuffer(sps);
        this.ppsBuffer = BufferUtil.toDirectBuffer(pps);
    }

    private void onOutputBuffer(int index, ByteBuffer[] outputBuffers2, MediaCodec.BufferInfo info) {
    }

    @Override
    public void onRelease() {
    }

    /**
     * Waits up to one second for each lock, input first, then output. If either wait fails or
     * there is no codec, it does nothing, and it unlocks only what it obtained, in reverse order.
     */
    public void flush() {
        boolean inputLocked = false;
        boolean outputLocked = false;
        try {
            inputLocked = this.inputLock.tryLock(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        try {
            outputLocked = this.outputLock.tryLock(1, TimeUnit.SECONDS);
        } catch (InterruptedException e2) {
        }
        if (this._codec != null && inputLocked && outputLocked) {
            try {
                synchronized (this.codecLock) {
                    this._codec.flush();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        if (outputLocked) {
            this.outputLock.unlock();
        }
        if (inputLocked) {
            this.inputLock.unlock();
        }
    }

    /**
     * Both dimensions must match exactly: 1280x720 does not match 720x1280.
     */
    public boolean matchesSize(int width2, int height2) {
        return this.width == width2 && this.height == height2;
    }

    public RenderSurface getHost() {
        return this.host;
    }

    // Returns 0 when the frame was queued, otherwise a negative status code.
    public int queueInput(byte[] frame, int offset, int size, int width2, int height2, int codecFlags, int ts) {
        // Compares areas, not dimensions: with 1280x720 configured (921600 pixels), a 1920x1080
        // frame (2073600) is rejected with -10, while 720x1280 passes.
        if (width2 * height2 > this.width * this.height) {
            return -10;
        }
        // Status codes: -9 when the lock is not obtained within two seconds, -1 when released, -2
        // when the codec cannot be initialised, -3 when there is no codec or the host surface is
        // released or invalid, -5 when no input buffer frees up, -4 for any exception.
        boolean inputLocked = false;
        try {
            inputLocked = this.inputLock.tryLock(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        if (!inputLocked) {
            if (inputLocked) {
                this.inputLock.unlock();
            }
            return -9;
        }
        try {
            if (this.released) {
                if (inputLocked) {
                    this.inputLock.unlock();
                }
                return -1;
            } else if (!this.codecReady && !initCodec()) {
                if (inputLocked) {
                    this.inputLock.unlock();
                }
                return -2;
            } else if (this._codec == null || this.host.isReleased() || !this.host.getSurface().isValid()) {
                if (inputLocked) {
                    this.inputLock.unlock();
                }
                return -3;
            } else {
                try {
                    ByteBuffer[] inputBuffers;
                    int index;
                    synchronized (this.codecLock) {
                        inputBuffers = this._codec.getInputBuffers();
                        // Waits up to 20000 microseconds (20 ms) for a free input buffer; a
                        // negative index means none came free.
                        index = this._codec.dequeueInputBuffer(20000);
                    }
                    if (index >= 0) {
                        ByteBuffer destBuffer = inputBuffers[index];
                        this.lastInputTime = System.currentTimeMillis();
                        // Writes at the buffer's current position; if size bytes do not fit, put
                        // throws and the outer catch returns -4.
                        destBuffer.put(frame, offset, size);
                        try {
                            synchronized (this.codecLock) {
                                // Maps the caller's flags to MediaCodec buffer flags: 0 or 1
                                // become 2 (codec config), 2 becomes 1 (key frame), and anything
                                // else is queued with no flag. ts is the presentation time in
                                // microseconds.
                                if (codecFlags == 0 || codecFlags == 1) {
                                    this._codec.queueInputBuffer(index, 0, size, (long) ts, 2);
                                } else if (codecFlags == 2) {
                                    this._codec.queueInputBuffer(index, 0, size, (long) ts, 1);
                                } else {
                                    this._codec.queueInputBuffer(index, 0, size, (long) ts, 0);
                                }
                            }
                            if (inputLocked) {
                                this.inputLock.unlock();
                            }
                            return 0;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            if (inputLocked) {
                                this.inputLock.unlock();
                            }
                            return -4;
                        }
                    } else {
                        if (inputLocked) {
                            this.inputLock.unlock();
                        }
                        return -5;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    if (inputLocked) {
                        this.inputLock.unlock();
                    }
                    return -4;
                }
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            if (inputLocked) {
                this.inputLock.unlock();
            }
            return -4;
        } catch (Throwable th2) {
            if (inputLocked) {
                this.inputLock.unlock();
            }
            throw th2;
        }
    }

    // Returns 0 when a frame was released to the surface, otherwise a negative status code.
    public int dequeueOutput(boolean render, MediaCodec.BufferInfo _info) {
        boolean outputLocked = false;
        try {
            // Waits at most 50 ms for outputLock and returns -9 if flush, release or another
            // dequeueOutput holds it longer.
            outputLocked = this.outputLock.tryLock(50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e4) {
        }
        if (!outputLocked) {
            if (outputLocked) {
                this.outputLock.unlock();
            }
            return -9;
        }
        try {
            if (this.released) {
                if (outputLocked) {
                    this.outputLock.unlock();
                }
                return -1;
            } else if (this._codec != null && !this.host.isReleased() && this.host.getSurface().isValid()) {
                if (this.codecReady || initCodec()) {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int index = -1;
                    try {
                        synchronized (this.codecLock) {
                            // Waits up to 20 ms for a decoded frame. MediaCodec's negative results
                            // -1 (try again later), -2 (output format changed) and -3 (output
                            // buffers changed) map to -5, -8 and -7; any other negative value
                            // gives -6.
                            index = this._codec.dequeueOutputBuffer(info, 20000);
                        }
                        if (index >= 0) {
                            // Only the timestamp and flags are copied into the caller's
                            // BufferInfo; its offset and size are left untouched.
                            if (_info != null) {
                                _info.presentationTimeUs = info.presentationTimeUs;
                                _info.flags = info.flags;
                            }
                            this.lastOutputTime = System.currentTimeMillis();
                            // Every decoded frame notifies the Realplay and Playback modules and
                            // DecodeStateCheck before its buffer is released.
                            ModuleManager.runAction(ModuleType.Realplay, new StringPair("decodesuc", ""));
                            ModuleManager.runAction(ModuleType.Playback, new StringPair("decodesuc", ""));
                            DecodeStateCheck.markDecodeSuccess();
                            if (this.firstFrame) {
                                this.firstFrame = false;
                                ((XmSysEventDistributor) SdkRegistry.getInstance().xmGetSysEventDistributor()).postDebugEvent("DecodeSuccess ", 33);
                            }
                            onOutputBuffer(index, this.outputBuffers, info);
                            try {
                                synchronized (this.codecLock) {
                                    // releaseOutputBuffer with render true sends the frame to the
                                    // host surface; with false the frame is dropped. A null entry
                                    // still has its buffer released before -4 is returned.
                                    if (this._codec.getOutputBuffers()[index] == null) {
                                        this._codec.releaseOutputBuffer(index, render);
                                        throw new Exception("MediaCodec have no output buffers");
                                    }
                                    this._codec.releaseOutputBuffer(index, render);
                                }
                                if (outputLocked) {
                                    this.outputLock.unlock();
                                }
                                return 0;
                            } catch (Exception e5) {
                                e5.printStackTrace();
                                if (outputLocked) {
                                    this.outputLock.unlock();
                                }
                                return -4;
                            }
                        } else {
                            if (index == -3) {
                                synchronized (this.codecLock) {
                                    // Refreshes the cached array so later uses see the codec's new
                                    // buffers.
                                    this.outputBuffers = this._codec.getOutputBuffers();
                                }
                                if (outputLocked) {
                                    this.outputLock.unlock();
                                }
                                return -7;
                            } else if (index == -2) {
                                this.formatChanged = true;
                                if (outputLocked) {
                                    this.outputLock.unlock();
                                }
                                return -8;
                            } else if (index == -1) {
                                if (outputLocked) {
                                    this.outputLock.unlock();
                                }
                                return -5;
                            }
                            if (outputLocked) {
                                this.outputLock.unlock();
                            }
                            return -6;
                        }
                    } catch (Exception e6) {
                        e6.printStackTrace();
                        if (outputLocked) {
                            this.outputLock.unlock();
                        }
                        return -4;
                    }
                } else {
                    if (outputLocked) {
                        this.outputLock.unlock();
                    }
                    return -3;
                }
            } else {
                if (outputLocked) {
                    this.outputLock.unlock();
                }
                return -2;
            }
        } catch (Exception e7) {
            e7.printStackTrace();
            if (outputLocked) {
                this.outputLock.unlock();
            }
            return -4;
        } catch (Throwable th) {
            if (outputLocked) {
                this.outputLock.unlock();
            }
            throw th;
        }
    }

    /**
     * Synchronized on the instance, so concurrent first calls from queueInput and dequeueOutput
     * create only one codec, and later calls return true at once. If configure or start fails, the
     * codec is released and nulled and false is returned, leaving codecReady false so the next
     * call tries again.
     */
    public synchronized boolean initCodec() {
        if (this.codecReady) {
            return true;
        }
        MediaFormat map = new MediaFormat();
        map.setString("mime", "video/avc");
        map.setInteger("width", this.width);
        map.setInteger("height", this.height);
        map.setInteger("max-width", this.width);
        map.setInteger("max-height", this.height);
        map.setInteger("max-input-size", 307200);
        // csd-0 and csd-1 carry the SPS and PPS passed to the constructor.
        map.setByteBuffer("csd-0", this.spsBuffer);
        map.setByteBuffer("csd-1", this.ppsBuffer);
        String mime = map.getString("mime");
        try {
            this._codec = MediaCodec.createDecoderByType(mime);
        } catch (Exception e) {
            e.printStackTrace();
            this._codec = null;
        }
        if (this._codec == null) {
            return false;
        }
        try {
            if (colorFormatLogged) {
                for (int format : this._codec.getCodecInfo().getCapabilitiesForType(mime).colorFormats) {
                    SdkRegistry.getSystemInterface().getLogger().log("SUPPORT COLOR FORMAT:" + String.format("%x", Integer.valueOf(format)));
                }
                colorFormatLogged = false;
            }
        } catch (Exception e2) {
        }
        try {
            // Configuring with the host's surface makes the decoder render output directly to it,
            // which is why dequeueOutput only releases buffers and never copies them.
            this._codec.configure(map, this.host.getSurface(), null, 0);
        } catch (Throwable thr) {
            thr.printStackTrace();
            SdkRegistry.getSystemInterface().getLogger().log("----mediaCodec.configure exception-----");
            this._codec.release();
            this._codec = null;
            return false;
        }
        try {
            this._codec.start();
            // Registers this decoder as the host's release callback once the codec is running.
            this.host.setReleaseCallback(this);
            this.outputBuffers = this._codec.getOutputBuffers();
        } catch (Exception e3) {
            e3.printStackTrace();
            SdkRegistry.getSystemInterface().getLogger().log("----mediaCodec.start exception-----");
            this._codec.release();
            this._codec = null;
        }
        this.codecReady = this._codec != null;
        return this._codec != null;
    }

    /**
     * Waits up to two seconds for each lock, and stops and releases the codec only if both were
     * obtained. released is set either way, so later queueInput and dequeueOutput calls return -1,
     * and a second call does nothing.
     */
    public void release() {
        boolean inputLocked = false;
        boolean outputLocked = false;
        try {
            inputLocked = this.inputLock.tryLock(2, TimeUnit.SECONDS);
        } catch (InterruptedException e2) {
        }
        try {
            outputLocked = this.outputLock.tryLock(2, TimeUnit.SECONDS);
        } catch (InterruptedException e3) {
        }
        try {
            if (!this.released) {
                if (this._codec != null && inputLocked && outputLocked) {
                    try {
                        synchronized (this.codecLock) {
                            this._codec.stop();
                            this._codec.release();
                        }
                    } catch (Exception e4) {
                        SdkRegistry.getSystemInterface().getLogger().log("----mediaCodec.stop exception-----");
                        e4.printStackTrace();
                    }
                    // Nulled even when stop or release threw, so that codec is not used again.
                    this._codec = null;
                }
                this.released = true;
            }
            if (outputLocked) {
                this.outputLock.unlock();
            }
            if (inputLocked) {
                this.inputLock.unlock();
            }
        } catch (Throwable th) {
            if (outputLocked) {
                this.outputLock.unlock();
            }
            if (inputLocked) {
                this.inputLock.unlock();
            }
            throw th;
        }
    }

    @Override
    public String toString() {
        return "[codec wid:" + this.width + " hei:" + this.height + "]";
    }
}
