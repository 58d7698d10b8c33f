package listener;

/**
 * Receives an SDK error (the error's id and code) and answers whether it handled it.
 */
public interface ErrorCodeListener {
    /**
     * @return true when the error was handled (a message shown or an action taken), so nobody
     *         else needs to act on it
     */
    boolean onErrorCode(int errId, int errCode);
}
