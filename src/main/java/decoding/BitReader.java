package decoding;

/**
 * Position and current character-set mode of a SegmentDecoder. A new reader starts at bit 0 in
 * numeric mode.
 */
final class BitReader {

    private static final int NUMERIC = 0;
    private static final int ALPHA = 1;
    private static final int PUNCT = 2;

    private int position;
    private int mode = NUMERIC;

    int position() {
        return position;
    }

    void seekTo(int position) {
        this.position = position;
    }

    void skip(int count) {
        position += count;
    }

    /**
     * Ends the current alphanumeric or punctuation run: decoding continues in numeric mode.
     */
    void finish() {
        mode = NUMERIC;
    }

    void setAlphaMode() {
        mode = ALPHA;
    }

    void setPunctMode() {
        mode = PUNCT;
    }

    boolean isAlphaMode() {
        return mode == ALPHA;
    }

    boolean isPunctMode() {
        return mode == PUNCT;
    }
}
