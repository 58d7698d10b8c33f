package lifecycle;

/**
 * A screen (activity or fragment) that can tell whether it is still alive, so late callbacks can
 * skip work on it.
 */
public interface AliveCheckable {

    boolean isAlive();
}
