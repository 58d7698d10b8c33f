package decoding;

/**
 * Text decoded up to a bit position, optionally with one digit left over for the next segment.
 */
final class DecodedSegment {

    private final int position;
    private final String text;
    private final int remainder;
    private final boolean hasRemainder;

    DecodedSegment(int position, String text) {
        this.position = position;
        this.text = text;
        this.remainder = 0;
        this.hasRemainder = false;
    }

    DecodedSegment(int position, String text, int remainder) {
        this.position = position;
        this.text = text;
        this.remainder = remainder;
        this.hasRemainder = true;
    }

    int position() {
        return position;
    }

    String text() {
        return text;
    }

    boolean hasRemainder() {
        return hasRemainder;
    }

    int remainder() {
        return remainder;
    }
}
