package listener;

/**
 * Told when the native library crashed, with a summary of the system.
 */
public interface NativeCrashListener {
    void onNativeCrash(String summary);
}
