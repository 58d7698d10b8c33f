package event;

/**
 * Posted on the event bus when a camera's firmware upgrade has started, so other screens and the
 * device monitor mark it as upgrading.
 */
public class UpgradingEvent {
    public static final String ACTION_START_UPGRADING = "com.pelrelio.camera.start.upgrading";

    private final String action = ACTION_START_UPGRADING;
    private int cameraId;
    private boolean upgrading;

    public String getAction() {
        return action;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }
}
