package app.puwell.voice.encoder;

import app.puwell.voice.StringEncoder;

import java.nio.charset.StandardCharsets;

/**
 * Turns a text into the symbol string a VoicePlayer plays as tones. Each symbol is one character
 * of SYMBOLS and stands for the frequency at the same index of the player's table:
 * '0'..'f' carry the data, four bits each; 'g' stands for the same value as the symbol before
 * it (two equal tones in a row could not be told apart); 'h' starts and 'i' ends a message. The data is the text's bytes
 * followed by a CRC-8 of them, high nibble first.
 */
public class DataEncoder {

    /**
     * The 19 symbols, in the order of the frequency table.
     */
    static final String SYMBOLS = "0123456789abcdefghi";

    private static final char REPEAT = 'g';
    private static final char START = 'h';
    private static final char END = 'i';

    private static StringEncoder stringEncoder;

    private DataEncoder() {
    }

    public static void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    public static String encodeString(String text) {
        StringEncoder enc = stringEncoder;
        byte[] data = enc != null ? enc.string2Bytes(text) : text.getBytes(StandardCharsets.UTF_8);
        byte[] symbols = new byte[(data.length + 1) * 2 + 2];
        int n = 0;
        symbols[n++] = (byte) START;
        int crc = crc8(data);
        char lastValue = START;
        char lastTone = START;
        for (int i = 0; i < data.length * 2 + 2; i++) {
            int b = i / 2 < data.length ? data[i / 2] & 0xff : crc;
            char value = SYMBOLS.charAt(i % 2 == 0 ? b >> 4 : b & 0x0f);
            // Two equal tones in a row never occur: a value equal to the one before is sent as
            // REPEAT, unless REPEAT itself was the tone before.
            char tone = value == lastValue && lastTone != REPEAT ? REPEAT : value;
            symbols[n++] = (byte) tone;
            lastValue = value;
            lastTone = tone;
        }
        symbols[n++] = (byte) END;
        return enc != null ? enc.bytes2String(symbols, 0, n) : new String(symbols, 0, n, StandardCharsets.US_ASCII);
    }

    /**
     * CRC-8, polynomial x^8 + x^2 + x + 1, initial value 0.
     */
    static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
        }
        return crc;
    }
}
