package permission;

/**
 * A screen that wants the outcome of a runtime permission request it made.
 */
public interface PermissionCallback {
    /**
     * @param granted     true when every permission of the request was granted
     * @param requestCode the code the request was made with
     */
    void onPermissionResult(boolean granted, int requestCode);
}
