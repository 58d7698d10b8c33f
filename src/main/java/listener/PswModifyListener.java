package listener;

/**
 * Told when the password of an account has been changed.
 */
public interface PswModifyListener {
    void onPswModified(String username);
}
