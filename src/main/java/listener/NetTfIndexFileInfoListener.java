package listener;

import com.nordaren.core.model.XmNetTfIndexFileInfo;

/**
 * Receives the packets of a camera's SD card index file.
 */
public interface NetTfIndexFileInfoListener {
    void onNetTfIndexFileInfo(XmNetTfIndexFileInfo info);
}
