package wave;

/**
 * A view that draws the talk volume as a wave (XmTalkView, XmPwTalkView).
 */
public interface TalkWaveView {

    /**
     * Adds one volume sample, 0 to 100.
     */
    void onVolumeUpdate(float amplitude);

    void setWaveColor(int color);

    /**
     * Adds the volume level the talk manager reports, 0 to 100.
     */
    default void updateVolume(int volumeLevel) {
        onVolumeUpdate(volumeLevel);
    }
}
