package permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

import org.junit.Test;

public class PermissionRuleTest {

    private final PermissionChecker checker = new PermissionManager();

    {
        checker.addRule(new PermissionRule());
    }

    private static XmDevice device(int ownerType) {
        XmDevice dev = new XmDevice();
        dev.setmOwnerType(ownerType);
        return dev;
    }

    @Test
    public void ownerMayDoEverything() {
        XmAccount acc = new XmAccount();
        XmDevice own = device(XmDevice.OWNER_TYPE_OWNER);
        for (XmPermissonAction action : XmPermissonAction.values()) {
            assertTrue(action.name(), checker.check(new PermissionRequest(action, acc, own)));
        }
    }

    @Test
    public void guestOnSharedDeviceOnlyWatches() {
        XmAccount acc = new XmAccount();
        XmDevice shared = device(XmDevice.OWNER_TYPE_SHARED);
        assertTrue(checker.check(new PermissionRequest(XmPermissonAction.Ctrl_Playback, acc, shared)));
        assertTrue(checker.check(new PermissionRequest(XmPermissonAction.Ctrl_DeleteDevice, acc, shared)));
        assertFalse(checker.check(new PermissionRequest(XmPermissonAction.Ctrl_Share, acc, shared)));
        assertFalse(checker.check(new PermissionRequest(XmPermissonAction.Set_AlarmConfig, acc, shared)));
    }

    @Test
    public void demoAndLocalAccountsAreLimited() {
        XmAccount demo = new XmAccount();
        demo.setDemo(true);
        assertFalse(checker.check(new PermissionRequest(XmPermissonAction.Account_AddDev, demo)));
        assertTrue(checker.check(new PermissionRequest(XmPermissonAction.Ctrl_Playback, demo, device(0))));

        XmAccount local = new XmAccount();
        local.setLocal(true);
        assertFalse(checker.check(new PermissionRequest(XmPermissonAction.Account_ModifyPsw, local)));
        assertTrue(checker.check(new PermissionRequest(XmPermissonAction.Account_AddDev, local)));
        assertFalse(checker.check(new PermissionRequest(XmPermissonAction.Account_AddDev, null)));
    }
}
