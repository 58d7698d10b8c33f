package listener;

/**
 * Told when the decoder reports an error for a frame of the given size.
 */
public interface FFmpegDecodeErrListener {
    void onDecodeErr(int width, int height);
}
