package decoding;

/**
 * One decoded character and the bit position after it. '$' marks the end of a segment.
 */
final class DecodedChar {

    static final char END = '$';

    private final int nextPosition;
    private final char value;

    DecodedChar(int nextPosition, char value) {
        this.nextPosition = nextPosition;
        this.value = value;
    }

    int nextPosition() {
        return nextPosition;
    }

    char value() {
        return value;
    }

    boolean isEnd() {
        return value == END;
    }
}
