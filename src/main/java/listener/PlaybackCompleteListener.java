package listener;

import com.nordaren.core.model.XmRemotePlayOver;

/**
 * Told when a remote playback has reached its end.
 */
public interface PlaybackCompleteListener {
    void onPlaybackComplete(XmRemotePlayOver playOver);
}
