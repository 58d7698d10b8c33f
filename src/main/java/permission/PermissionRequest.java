package permission;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

/**
 * One permission question: may this account do this action, on this device (null for account
 * actions)?
 */
public class PermissionRequest {
    private final XmPermissonAction action;
    private final XmAccount account;
    private final XmDevice device;

    public PermissionRequest(XmPermissonAction action, XmAccount account) {
        this(action, account, null);
    }

    public PermissionRequest(XmPermissonAction action, XmAccount account, XmDevice device) {
        this.action = action;
        this.account = account;
        this.device = device;
    }

    public XmPermissonAction getAction() {
        return action;
    }

    public XmAccount getAccount() {
        return account;
    }

    public XmDevice getDevice() {
        return device;
    }
}
