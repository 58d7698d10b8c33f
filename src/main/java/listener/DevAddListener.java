package listener;

import com.nordaren.core.model.XmDevice;

/**
 * Told when a device has been added to the account.
 */
public interface DevAddListener {
    void onDevAdd(XmDevice device);
}
