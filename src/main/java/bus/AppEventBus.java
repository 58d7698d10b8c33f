package bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app-wide event bus (EventBus's default instance), so events posted here reach subscribers
 * registered through any of the app's bus helpers.
 */
public final class AppEventBus {

    private static final AppEventBus INSTANCE = new AppEventBus();

    private AppEventBus() {
    }

    public static AppEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
