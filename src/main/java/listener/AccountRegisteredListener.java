package listener;

/**
 * Told by XmSysEventDistributor when an account has been registered.
 */
public interface AccountRegisteredListener {
    void onAccountRegistered(String account);
}
