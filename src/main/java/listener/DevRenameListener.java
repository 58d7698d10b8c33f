package listener;

import com.nordaren.core.model.XmRenameDev;

/**
 * Told when a device has been renamed.
 */
public interface DevRenameListener {
    void onDevRename(XmRenameDev renameDev);
}
