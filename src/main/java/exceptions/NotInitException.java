package exceptions;

/**
 * Thrown by a call that needs the SDK initialised (xmInit) before it has been.
 */
public class NotInitException extends Exception {
    public NotInitException(String message) {
        super(message);
    }
}
