package decoding;

/**
 * What one pass over a segment produced: the segment read (null when the pass read none) and
 * whether the segment is complete.
 */
final class SegmentResult {
    private final DecodedSegment segment;
    private final boolean done;

    SegmentResult(DecodedSegment segment, boolean done) {
        this.segment = segment;
        this.done = done;
    }

    SegmentResult(boolean done) {
        this(null, done);
    }

    DecodedSegment segment() {
        return segment;
    }

    boolean isDone() {
        return done;
    }
}
