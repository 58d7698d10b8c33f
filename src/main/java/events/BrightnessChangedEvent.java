package events;

/**
 * Posted on the event bus after a camera's LED / night light mode was changed.
 */
public class BrightnessChangedEvent {
}
