package decoding;

/**
 * Two values in 0..10 read from one numeric block, and the bit position after it. The value 10
 * is the separator: in the first slot it ends the segment (isDone), in the second slot it ends the
 * segment after the first digit (hasSecondPart).
 */
final class DigitPair {

    static final int SEPARATOR = 10;

    private final int nextPosition;
    private final int firstPart;
    private final int secondPart;

    DigitPair(int nextPosition, int firstPart, int secondPart) {
        this.nextPosition = nextPosition;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
    }

    int nextPosition() {
        return nextPosition;
    }

    int firstPart() {
        return firstPart;
    }

    int secondPart() {
        return secondPart;
    }

    /** True when the first slot holds the separator. */
    boolean isDone() {
        return firstPart == SEPARATOR;
    }

    /** True when the second slot holds the separator. */
    boolean hasSecondPart() {
        return secondPart == SEPARATOR;
    }
}
