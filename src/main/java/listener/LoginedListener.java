package listener;

/**
 * Told when an account has logged in: the decoded user name and the name as the SDK sent it.
 */
public interface LoginedListener {
    void onLogined(String username, String rawUsername);
}
