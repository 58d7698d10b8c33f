package app.puwell.voice;

/**
 * Converts between text and bytes for the sound-wave encoder, so the caller chooses the charset.
 */
public interface StringEncoder {

    String bytes2String(byte[] bytes, int offset, int length);

    byte[] string2Bytes(String value);
}
