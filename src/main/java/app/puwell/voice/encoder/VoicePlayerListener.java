package app.puwell.voice.encoder;

/**
 * Told when a VoicePlayer starts and ends playing a symbol string. Both calls come on the
 * player's own thread.
 */
public interface VoicePlayerListener {

    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
