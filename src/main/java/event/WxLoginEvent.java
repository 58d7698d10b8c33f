package event;

/**
 * Posted on the event bus when a WeChat sign-in request came back to the app, so the login
 * screen stops waiting for it.
 */
public class WxLoginEvent {
}
