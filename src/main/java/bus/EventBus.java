package bus;

/**
 * The app's event bus: one process-wide bus (greenrobot's default bus underneath) on which
 * screens and monitors post events and register {@link EventSubscriber}s whose
 * {@code @Subscribe} methods receive them.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus(org.greenrobot.eventbus.EventBus.getDefault());

    private final org.greenrobot.eventbus.EventBus bus;

    private EventBus(org.greenrobot.eventbus.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    /** Registers the subscriber once; a second register of the same object is ignored. */
    public synchronized void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    /** Unregisters the subscriber; one that is not registered is ignored. */
    public synchronized void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
