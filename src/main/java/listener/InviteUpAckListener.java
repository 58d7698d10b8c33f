package listener;

/**
 * Progress, error and completion of a firmware upgrade.
 */
public interface InviteUpAckListener {
    void onUpgradeDownPos(int cameraId, int pos);

    void onUpgradeError(int cameraId, int errCode);

    void onUpgradeDone(int cameraId);
}
