package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Plays a camera's live stream.
 */
public interface IXmRealplayCameraCtrl extends INordaRenCtrl {

    boolean xmStart(IXmGlView glview, int cameraId, int bindIpType, OnXmStartResultListener listener);

    boolean xmThumbnail(String dirPath, String tmpFilename, String filename, boolean hd, OnXmListener<String> listener);

    boolean xmSwitchStream(XmStreamMode mode, OnXmSimpleListener listener);

    XmStreamMode getStreamMode();

    void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener);

    void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener);
}
