package com.nordaren.core.view.decoderView;

/**
 * Frame statistics of one hardware decoder, fed by StreamDecoder and its DecodeLoop. When the
 * hardware decoder cannot handle the current resolution (codec creation keeps failing, key frames
 * go in and nothing comes out, or errors keep coming), the host is told once, so that later frames
 * of that size go to the software decoder. reset() starts the count afresh.
 */
public class DecodeListener {

    /**
     * Key frames queued with no decoded output after which the resolution counts as failed.
     */
    private static final int MAX_KEY_FRAMES_WITHOUT_OUTPUT = 3;
    /**
     * Failed codec creations in a row after which the resolution counts as failed.
     */
    private static final int MAX_CREATE_FAILURES = 5;
    /**
     * Input or output errors in a row after which the resolution counts as failed.
     */
    private static final int MAX_ERRORS = 10;

    private final StreamHost host;
    private int width;
    private int height;
    private int keyFramesQueued;
    private int framesOut;
    private int createFailures;
    private int errors;
    private boolean failureReported;

    public DecodeListener(StreamHost host) {
        this.host = host;
    }

    public synchronized void reset() {
        keyFramesQueued = 0;
        framesOut = 0;
        errors = 0;
        failureReported = false;
    }

    public synchronized void onCodecCreated(int width, int height) {
        this.width = width;
        this.height = height;
        createFailures = 0;
    }

    public synchronized void onCodecCreateFailed(int width, int height) {
        createFailures++;
        if (createFailures >= MAX_CREATE_FAILURES) {
            createFailures = 0;
            reportFailure(width, height);
        }
    }

    /**
     * A decoded frame was taken from the codec by StreamDecoder.
     */
    public synchronized void onFrameOutput() {
        framesOut++;
        errors = 0;
    }

    /**
     * A decoded frame was taken from the codec by the decode loop.
     */
    public void onFrameDecoded() {
        onFrameOutput();
    }

    public synchronized void onOutputError() {
        countError(width, height);
    }

    /**
     * The decode loop caught an error taking output from the codec.
     */
    public void onDecodeError() {
        onOutputError();
    }

    public synchronized void onInputError(int width, int height) {
        countError(width, height);
    }

    public synchronized void onKeyFrameQueued(int width, int height) {
        keyFramesQueued++;
        if (framesOut == 0 && keyFramesQueued > MAX_KEY_FRAMES_WITHOUT_OUTPUT) {
            reportFailure(width, height);
        }
    }

    private void countError(int width, int height) {
        errors++;
        if (errors >= MAX_ERRORS) {
            errors = 0;
            reportFailure(width, height);
        }
    }

    private void reportFailure(int width, int height) {
        if (failureReported || host == null || width == 0 || height == 0) {
            return;
        }
        failureReported = true;
        host.onDecodeFailure(width, height);
    }
}
