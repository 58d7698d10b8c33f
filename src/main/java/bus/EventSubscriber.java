package bus;

/**
 * Base of the objects registered on {@link EventBus}. Subclasses receive events through their
 * public {@code @Subscribe} methods, one per event type.
 */
public abstract class EventSubscriber {
}
