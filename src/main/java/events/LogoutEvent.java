package events;

/**
 * Posted on the event bus when the app signs the user out because it went to the background.
 */
public class LogoutEvent {
}
