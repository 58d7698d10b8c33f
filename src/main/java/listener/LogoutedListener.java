package listener;

/**
 * Told when an account has logged out: the decoded user name and the name as the SDK sent it.
 */
public interface LogoutedListener {
    void onLogouted(String username, String rawUsername);
}
