package event;

/**
 * Posted on the event bus when a camera's install angle is being changed.
 */
public class DeviceSettingChangedEvent {
}
