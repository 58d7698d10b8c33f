package storage.event;

/**
 * Version of the event store's database layout (the one transport-runtime 3.3 creates).
 */
final class Schema {
    static final int VERSION = 7;

    private Schema() {
    }
}
