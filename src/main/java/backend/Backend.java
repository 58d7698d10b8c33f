package backend;

/**
 * A transport backend that stored events are handed to when their upload is scheduled.
 */
public interface Backend {

    /** Name the backend is registered under. */
    String getName();
}
