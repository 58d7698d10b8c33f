package helpers;

/**
 * Argument checks for the SDK setup code.
 */
public final class ArgChecker {

    private ArgChecker() {
    }

    /**
     * Returns value; throws NullPointerException with message when it is null.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
