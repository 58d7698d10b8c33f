package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Plays the recordings stored on a camera.
 */
public interface IXmPlaybackCameraCtrl extends INordaRenCtrl {

    boolean xmStartPlayback(IXmGlView glview, int cameraId, XmRemoteFile file, int startTime, OnXmListener<Integer> listener);

    boolean xmContinewPlayback(int playId, XmRemoteFile file, int startTime, OnXmListener<Integer> listener);

    boolean isPlayProcessing();

    void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback listener);
}
