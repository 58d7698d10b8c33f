package barcode;

/**
 * Thrown when a bit stream holds a code that cannot be decoded.
 */
public final class DecodeException extends Exception {

    private DecodeException() {
        super("undecodable input");
    }

    public static DecodeException create() {
        return new DecodeException();
    }
}
