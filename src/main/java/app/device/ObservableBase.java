/*
 * Observable base for the monitors, with no-op release and initialize hooks for subclasses.
 */
package app.device;

import java.util.Observable;

public class ObservableBase extends Observable {

    ObservableBase() {
    }

    void release() {
    }

    void initialize() {
    }
}
