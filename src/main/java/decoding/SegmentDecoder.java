/*
 * Turns a bit stream into text by reading a sequence of segments, each decoded in alphanumeric,
 * punctuation or numeric mode. decode calls decodeAt again and again; decodeAt clears and reseeds
 * the result buffer, moves the reader and runs readSegment. readSegment dispatches on the reader's
 * mode to one of three read methods, which pull characters through the is*Start checks and decode*
 * methods until an end character or a mode change. Reader position, mode and the result buffer are
 * fields shared by all these calls, so an instance decodes one stream at a time. A leftover value
 * from a numeric pair is carried into the next segment.
 */
package decoding;

import barcode.DecodeException;
import barcode.ParseException;
import bitstream.BitSource;

/**
 * Decodes character sets: Alphanumeric, Numeric and Punctuation.
 */
final class SegmentDecoder {
    /**
     * Holds the current bit position and mode; every read method moves it with seekTo or skip, and
     * readSegment compares positions to detect a pass that read nothing.
     */
    private final BitReader reader = new BitReader();
    /**
     * Accumulates the characters of the segment being read; decodeAt empties it before each
     * segment.
     */
    private final StringBuilder result = new StringBuilder();
    private final BitSource bits;

    SegmentDecoder(final BitSource bits) {
        this.bits = bits;
    }

    /**
     * Reads a 5-bit value first and falls back to 6 bits; the caller is expected to have checked
     * isAlphanumericStart so that the value falls in one of the handled ranges.
     */
    private DecodedChar decodeAlphanumeric(final int position) {
        final int nextPosition;
        final int firstFiveBits = readBitsAt(position, 5);

        // Value 15 yields the '$' char and consumes five bits.
        if (firstFiveBits == 15) {
            //decode exit alpha
            nextPosition = position + 5;
            return new DecodedChar(nextPosition, '$');
        } else if (firstFiveBits >= 5 && firstFiveBits < 15) {
            nextPosition = position + 5;
            return new DecodedChar(nextPosition, (char) (firstFiveBits + 43));
        }
        final int sixBits = readBitsAt(position, 6);
        // Six-bit values 32..57 become 'A'..'Z': 32 + 33 = 65, which is 'A'.
        if (sixBits >= 32 && sixBits < 58) {
            nextPosition = position + 6;
            return new DecodedChar(nextPosition, (char) (sixBits + 33));
        }
        int c;
        // Values 58..62 map to '*', ',', '-', '.', '/'; anything else throws IllegalStateException
        // rather than DecodeException.
        switch (sixBits) {
            case 58:
                c = 42;
                break;
            case 59:
                c = 44;
                break;
            case 60:
                c = 45;
                break;
            case 61:
                c = 46;
                break;
            case 62:
                c = 47;
                break;
            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + sixBits);
        }
        return new DecodedChar(position + 6, (char) c);
    }

    /**
     * Uses the same 5-bit prefix as the alphanumeric table, then 7-bit letters, then an 8-bit
     * symbol table; the first width whose value falls in a listed range wins.
     */
    private DecodedChar decodePunctuation(final int position)
            throws DecodeException {
        final int firstFiveBits = readBitsAt(position, 5);
        int nextPosition;

        if (firstFiveBits == 15) {
            //decode exit punct
            nextPosition = position + 5;
            return new DecodedChar(nextPosition, '$');
        } else if (firstFiveBits >= 5 && firstFiveBits < 15) {
            nextPosition = position + 5;
            // Values 5..14 give '0'..'9': for example 9 gives 48 + 4, which is '4'.
            return new DecodedChar(nextPosition, (char) (48 + (firstFiveBits - 5)));
        }

        final int sevenBits = readBitsAt(position, 7);

        // 7-bit values 64..89 give 'A'..'Z' (64 + 1 = 65), and 90..115 give 'a'..'z' (90 + 7 =
        // 97).
        if (sevenBits >= 64 && sevenBits < 90) {
            nextPosition = position + 7;
            return new DecodedChar(nextPosition, (char) (sevenBits + 1));
        } else if (sevenBits >= 90 && sevenBits < 116) {
            nextPosition = position + 7;
            return new DecodedChar(nextPosition, (char) (sevenBits + 7));
        }

        final int eightBits = readBitsAt(position, 8);

        final char c;
        switch (eightBits) {
            case 232:
                c = '!';
                break;
            case 233:
                c = '"';
                break;
            case 234:
                c = '%';
                break;
            case 235:
                c = '&';
                break;
            case 236:
                c = '\'';
                break;
            case 237:
                c = '(';
                break;
            case 238:
                c = ')';
                break;
            case 239:
                c = '*';
                break;
            case 240:
                c = '+';
                break;
            case 241:
                c = ',';
                break;
            case 242:
                c = '-';
                break;
            case 243:
                c = '.';
                break;
            case 244:
                c = '/';
                break;
            case 245:
                c = ':';
                break;
            case 246:
                c = ';';
                break;
            case 247:
                c = '<';
                break;
            case 248:
                c = '=';
                break;
            case 249:
                c = '>';
                break;
            case 250:
                c = '?';
                break;
            case 251:
                c = '_';
                break;
            case 252:
                c = ' ';
                break;
            default:
                // An 8-bit value outside 232..252 has no entry in the table, so decoding fails
                // with a checked exception.
                throw DecodeException.create();
        }

        nextPosition = position + 8;
        return new DecodedChar(nextPosition, c);
    }

    /**
     * With fewer than 7 bits left, a 4-bit value is read and the position jumps to the stream end;
     * 0 gives the pair 10,10, and any other n gives n - 1 with 10 as the second part.
     */
    private DigitPair decodeDigits(final int startPosition) throws DecodeException {
        int positionAfter;

        if (startPosition + 7 > bits.length()) {
            final int numericBlock = readBitsAt(startPosition, 4);
            if (numericBlock == 0) {
                positionAfter = bits.length();
                return new DigitPair(positionAfter, 10, 10);
            }
            positionAfter = bits.length();
            return new DigitPair(positionAfter, numericBlock - 1, 10);
        }
        final int numericBlock = readBitsAt(startPosition, 7);

        // A 7-bit value v packs two digits as 8 + 11*first + second: v = 100 gives (92 / 11, 92 %
        // 11) = (8, 4).
        final int one1 = (numericBlock - 8) / 11;
        final int two1 = (numericBlock - 8) % 11;

        positionAfter = startPosition + 7;

        return new DigitPair(positionAfter, one1, two1);
    }

    /**
     * Reads count bits starting at start, most significant first: bits 1,0,1 with count 3 give 5.
     */
    static int readBits(final BitSource bits, final int start, final int count) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (bits.bitAt(start + i)) {
                n |= 1 << (count - i - 1);
            }
        }
        return n;
    }

    /**
     * True only when at least three bits remain and the next three are all zero; a shorter tail
     * never counts as a terminator.
     */
    private boolean isTerminator(final int i) {
        final int endPos = i + 3;

        if (endPos > bits.length()) {
            return false;
        }

        for (int pos = i; pos < endPos; pos++) {
            if (bits.bitAt(pos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the 5-bit pattern 00100, but bits past the end are not checked, so a truncated tail
     * such as a lone 0 or 001 also matches; at least one bit must remain.
     */
    private boolean isShiftPattern(final int position) {
        if (position + 1 > bits.length()) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (i + position < bits.length()) {
                if (i == 2) {
                    if (!bits.bitAt(position + 2)) {
                        return false;
                    }
                } else {
                    if (bits.bitAt(i + position)) {
                        return false;
                    }
                }
            } else {
                break;
            }
        }
        return true;
    }

    /**
     * Checks up to four zero bits; as in isShiftPattern, a shorter all-zero tail still matches.
     */
    private boolean isZeroPadding(final int position) {
        if (position + 1 > bits.length()) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (i + position < bits.length()) {
                if (bits.bitAt(i + position)) {
                    return false;
                }
            } else {
                break;
            }
        }
        return true;
    }

    private boolean isAlphanumericStart(int startPos) {
        if (startPos + 5 > bits.length()) {
            return false;
        }

        final int firstFiveBits = readBitsAt(startPos, 5);
        // 5-bit values 5..15 cover the digits and the '$' value; six-bit values 16..31 already
        // start with a 5-bit prefix of 8..15, so the second test in effect adds only 32..62.
        if (firstFiveBits >= 5 && firstFiveBits < 16) {
            return true;
        }
        if (startPos + 6 > bits.length()) {
            return false;
        }
        final int sixBits = readBitsAt(startPos, 6);
        return sixBits >= 16 && sixBits < 63; //non-numeric values
    }

    private boolean isPunctuationStart(int position) {
        if (position + 5 > bits.length()) {
            return false;
        }
        final int firstFiveBits = readBitsAt(position, 5);
        if (firstFiveBits >= 5 && firstFiveBits < 16) {
            return true;
        }
        // Each wider test first checks that enough bits remain, so a short tail returns false
        // before a wider value is read.
        if (position + 7 > bits.length()) {
            return false;
        }
        final int first7 = readBitsAt(position, 7);
        if (first7 >= 64 && first7 < 116) {
            return true;
        }
        if (position + 8 > bits.length()) {
            return false;
        }
        final int first8 = readBitsAt(position, 8);
        return first8 >= 232 && first8 < 253;


    }

    private boolean isNumericStart(final int position) {
        // With fewer than 7 bits left, any 4 remaining bits count as a start so that decodeDigits
        // can use its short form; otherwise the first four bits must not all be zero, which leaves
        // 0000 to isZeroPadding.
        if (position + 7 > bits.length()) {
            return position + 4 <= bits.length();
        }
        for (int i = position; i < position + 3; ++i) {
            if (bits.bitAt(i)) {
                return true;
            }
        }
        return bits.bitAt(position + 3);
    }


    private SegmentResult readAlphaSegment() {
        // Decodes characters while the next bits look alphanumeric; an end char returns the
        // finished segment at once, with the reader already past it.
        while (isAlphanumericStart(reader.position())) {
            DecodedChar s = decodeAlphanumeric(reader.position());
            reader.seekTo(s.nextPosition());
            if (s.isEnd()) {
                final DecodedSegment newSegment = new DecodedSegment(reader.position(), result.toString());
                return new SegmentResult(newSegment, true);
            }

            result.append(s.value());

        }

        // After the loop, three zero bits finish the reader and a shift pattern switches to
        // punctuation, with the skip clamped at the stream end; with neither, the mode stays the
        // same and a later pass that reads nothing makes readSegment stop.
        if (isTerminator(reader.position())) {
            reader.skip(3);
            reader.finish();
        } else if (isShiftPattern(reader.position())) {
            // 5bit sequence to shift to punctuation
            if (reader.position() + 5 < bits.length()) {
                reader.skip(5);
            } else {
                reader.seekTo(bits.length());
            }
            reader.setPunctMode();
        }

        return new SegmentResult(false);
    }


    /**
     * Runs the reader for the current mode until one reports done; a pass that neither moves the
     * reader nor finishes breaks the loop, so it cannot spin forever, and the not-done result's
     * segment is returned.
     */
    private DecodedSegment readSegment() throws DecodeException {
        boolean endOfSegment;
        int oldPosition;
        SegmentResult segmentResult;
        do {
            oldPosition = reader.position();
            if (reader.isAlphaMode()) {
                segmentResult = readAlphaSegment();
                endOfSegment = segmentResult.isDone();
            } else if (reader.isPunctMode()) {
                segmentResult = readPunctSegment();
                endOfSegment = segmentResult.isDone();
            } else { // numeric mode
                segmentResult = readNumericSegment();
                endOfSegment = segmentResult.isDone();
            }
            if (oldPosition == reader.position() && !endOfSegment) {
                break;
            }
            if (endOfSegment) {
                return segmentResult.segment();
            }
        } while (true);
        return segmentResult.segment();
    }

    private SegmentResult readPunctSegment() throws DecodeException {
        // Works like readAlphaSegment with the punctuation tables; a shift pattern here returns to
        // alphanumeric mode.
        while (isPunctuationStart(reader.position())) {
            DecodedChar s = decodePunctuation(reader.position());
            reader.seekTo(s.nextPosition());
            // Send end char as new segment
            if (s.isEnd()) {
                final DecodedSegment newSegment = new DecodedSegment(reader.position(), result.toString());
                return new SegmentResult(newSegment, true);
            } else {
                result.append(s.value());
            }
        }

        if (isTerminator(reader.position())) {
            reader.skip(3);
            reader.finish();
        } else if (isShiftPattern(reader.position())) {
            // 5bit sequence to shift back to alphanumeric
            if (reader.position() + 5 < bits.length()) {
                reader.skip(5);
            } else {
                reader.seekTo(bits.length());
            }
            reader.setAlphaMode();
        }
        return new SegmentResult(false);
    }

    private SegmentResult readNumericSegment() throws DecodeException {
        // Appends the first digit of each pair and, unless the pair reports a second part, the
        // second digit as well; isDone or hasSecondPart ends the segment at once.
        while (isNumericStart(reader.position())) {
            DigitPair s = decodeDigits(reader.position());
            reader.seekTo(s.nextPosition());
            if (s.isDone()) {
                final DecodedSegment newSegment = s.hasSecondPart()
                        ? new DecodedSegment(reader.position(), result.toString())
                        : new DecodedSegment(reader.position(), result.toString(), s.secondPart());
                return new SegmentResult(newSegment, true);
            }
            result.append(s.firstPart());
            if (s.hasSecondPart()) {
                final DecodedSegment newSegment = new DecodedSegment(reader.position(), result.toString());
                return new SegmentResult(newSegment, true);
            }
            result.append(s.secondPart());
        }

        // Four zero bits after the digits switch back to alphanumeric mode and are skipped.
        if (isZeroPadding(reader.position())) {
            reader.setAlphaMode();
            reader.skip(4);
        }
        return new SegmentResult(false);
    }

    /**
     * Walks segment by segment from pos, appending each converted text (a null conversion adds
     * nothing) and passing any remainder into the next decodeAt; returns the buffer once a segment
     * leaves the position unchanged.
     */
    String decode(final StringBuilder buffer, int pos) throws ParseException, DecodeException {
        String remainder = null;

        do {
            final DecodedSegment segment = decodeAt(pos, remainder);
            final String text = TextConverter.convert(segment.text());
            if (text != null) {
                buffer.append(text);
            }
            if (segment.hasRemainder()) {
                remainder = String.valueOf(segment.remainder());
            } else {
                remainder = null;
            }
            if (pos == segment.position()) {
                return buffer.toString();
            }
            pos = segment.position();
        } while (true);
    }

    /**
     * Empties the buffer, prefixes it with the carried remainder, then builds the result from the
     * reader's final position and the buffer text, keeping a remainder only if readSegment
     * returned a segment that has one.
     */
    DecodedSegment decodeAt(int position, final String remainder) throws DecodeException {
        result.setLength(0);
        if (remainder != null) {
            result.append(remainder);
        }
        reader.seekTo(position);
        final DecodedSegment newPosition = readSegment();
        if (newPosition != null && newPosition.hasRemainder()) {
            return new DecodedSegment(reader.position(), result.toString(), newPosition.remainder());
        } else {
            return new DecodedSegment(reader.position(), result.toString());
        }
    }

    /**
     * Same most-significant-first read as readBits, over this decoder's own bit source.
     */
    int readBitsAt(final int start, final int count) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (bits.bitAt(start + i)) {
                n |= 1 << (count - i - 1);
            }
        }
        return n;
    }

}
