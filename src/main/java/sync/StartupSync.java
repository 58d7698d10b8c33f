package sync;

import android.content.Context;

import store.LaunchCounter;

/**
 * Startup work that runs synchronously in Application.onCreate, before the screens read its
 * results: this launch is counted (once per process), so the launch count the rating prompt
 * reads grows with every start.
 */
public final class StartupSync {

    private StartupSync() {
    }

    public static void run(Context context) {
        LaunchCounter.checkLaunchCount(context);
    }
}
