package event;

/**
 * Posted on the event bus when a camera's firmware upgrade ended, successfully or not.
 */
public class UpgradeStateEvent {
    public static final String ACTION_UPGRADE_RESULT = "com.pelrelio.camera.upgrade_result";

    private final String action = ACTION_UPGRADE_RESULT;
    private boolean success;

    public String getAction() {
        return action;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
