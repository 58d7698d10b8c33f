package bus;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: one process-wide bus (greenrobot's default bus underneath) on which
 * screens and monitors post events and register {@link EventSubscriber}s whose
 * {@code @Subscribe} methods receive them.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus(defaultBus());

    private final org.greenrobot.eventbus.EventBus bus;

    private EventBus(org.greenrobot.eventbus.EventBus bus) {
        this.bus = bus;
    }

    /**
     * greenrobot's default bus, installed with an index that lists each subscriber class's public
     * {@code @Subscribe} methods made callable: Android's runtime lets the bus call a public method
     * of a private or anonymous subscriber class, a plain JVM's reflection does not.
     */
    private static org.greenrobot.eventbus.EventBus defaultBus() {
        try {
            return org.greenrobot.eventbus.EventBus.builder().addIndex(EventBus::subscriberInfo).installDefaultEventBus();
        } catch (EventBusException alreadyInstalled) {
            return org.greenrobot.eventbus.EventBus.getDefault();
        }
    }

    private static SubscriberInfo subscriberInfo(Class<?> subscriberClass) {
        List<SubscriberMethod> methods = new ArrayList<>();
        for (Method m : subscriberClass.getDeclaredMethods()) {
            Subscribe subscribe = m.getAnnotation(Subscribe.class);
            int modifiers = m.getModifiers();
            if (subscribe != null && m.getParameterTypes().length == 1 && Modifier.isPublic(modifiers)
                    && (modifiers & (Modifier.STATIC | Modifier.ABSTRACT)) == 0 && !m.isBridge() && !m.isSynthetic()) {
                m.setAccessible(true);
                methods.add(new SubscriberMethod(m, m.getParameterTypes()[0], subscribe.threadMode(),
                        subscribe.priority(), subscribe.sticky()));
            }
        }
        SubscriberMethod[] found = methods.toArray(new SubscriberMethod[0]);
        return new SubscriberInfo() {
            @Override
            public Class<?> getSubscriberClass() {
                return subscriberClass;
            }

            @Override
            public SubscriberMethod[] getSubscriberMethods() {
                return found;
            }

            @Override
            public SubscriberInfo getSuperSubscriberInfo() {
                return null;
            }

            @Override
            public boolean shouldCheckSuperclass() {
                return true;
            }
        };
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
