package exceptions;

/**
 * Thrown when waiting for the SDK's initialisation did not end within the given time.
 */
public class WaitTimeoutException extends Exception {
    public WaitTimeoutException(String message) {
        super(message);
    }
}
