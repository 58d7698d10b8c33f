package event;

/**
 * Posted on the event bus when a camera's alarms or alarm settings changed.
 */
public class AlarmEvent {

    public static final String ACTION_NEW_ALARM = "com.xm.NewAlarmAction";

    private final String action = ACTION_NEW_ALARM;
    private int cameraId;

    public String getAction() {
        return action;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
}
