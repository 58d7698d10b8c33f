package state;

/**
 * A device monitor that can tell whether it is currently monitoring.
 */
public interface AliveCheckable {

    boolean isMonitoring();
}
