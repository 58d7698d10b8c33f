package session;

/**
 * One entry of a SessionData device list. Nothing in the app fills the list yet, so the entry
 * carries no fields.
 */
public class DeviceItem {
}
