package callback;

/**
 * The outcome of a permission check, e.g. whether notifications may be shown.
 */
public interface PermissionCallback<T> {
    void onResult(T result);
}
