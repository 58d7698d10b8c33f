package barcode;

/**
 * Thrown when decoded text does not follow the field format it claims.
 */
public final class ParseException extends Exception {

    private ParseException() {
        super("unparsable fields");
    }

    public static ParseException create() {
        return new ParseException();
    }
}
