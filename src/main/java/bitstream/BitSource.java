package bitstream;

/**
 * A read-only sequence of bits, addressed from 0 to length() - 1.
 */
public interface BitSource {

    /** Number of bits in the sequence. */
    int length();

    /** True when the bit at index is set. */
    boolean bitAt(int index);
}
