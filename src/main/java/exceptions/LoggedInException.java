package exceptions;

/**
 * Thrown by a login call while an account is still signed in; log out first.
 */
public class LoggedInException extends Exception {
    public LoggedInException(String message) {
        super(message);
    }
}
