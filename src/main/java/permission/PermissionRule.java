package permission;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's rights:
 * - nobody signed in: nothing;
 * - the demo account only watches: live view, playback, recordings, talk and PTZ moves;
 * - a local (LAN only) account has no cloud account, so it cannot change a password, share or buy
 *   cloud storage;
 * - on a device shared with the account, the guest may watch, talk, move the camera and remove the
 *   device from its own list; managing it (sharing, settings, upgrade, reboot, schedules, cloud
 *   storage) is left to the owner.
 */
public class PermissionRule {
    private static final Set<XmPermissonAction> WATCH_ACTIONS = EnumSet.of(
            XmPermissonAction.Ctrl_Playback,
            XmPermissonAction.Ctrl_SearchRemoteFile,
            XmPermissonAction.Ctrl_Talk,
            XmPermissonAction.Ctrl_ptzguard,
            XmPermissonAction.Ctrl_360Union);

    private static final Set<XmPermissonAction> CLOUD_ACCOUNT_ACTIONS = EnumSet.of(
            XmPermissonAction.Account_ModifyPsw,
            XmPermissonAction.Ctrl_Share,
            XmPermissonAction.CloudFile_Buy);

    public boolean allows(PermissionRequest request) {
        XmAccount account = request.getAccount();
        XmPermissonAction action = request.getAction();
        if (account == null || action == null) {
            return false;
        }
        if (account.isDemo()) {
            return WATCH_ACTIONS.contains(action);
        }
        if (account.isLocal() && CLOUD_ACCOUNT_ACTIONS.contains(action)) {
            return false;
        }
        XmDevice device = request.getDevice();
        if (device != null && device.isShared()) {
            return WATCH_ACTIONS.contains(action) || action == XmPermissonAction.Ctrl_DeleteDevice;
        }
        return true;
    }
}
