package callback;

/**
 * A result together with a message describing how it came about.
 */
public interface ResultCallback<R, M> {
    void onResult(R result, M msg);
}
