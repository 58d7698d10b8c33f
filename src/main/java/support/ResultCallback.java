package support;

/**
 * Result of an asynchronous request of {@link PwHttpClient}: the result (null on failure), a code
 * (0 for a response, negative for a failure), a message and extra information such as the
 * exception that ended the request.
 */
public interface ResultCallback<T> {
    void onResult(T result, int code, String msg, Object info);
}
