package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Plays local and cloud video files and pictures.
 */
public interface IXmFilePlayCtrl extends INordaRenRecordCtrl {

    boolean pause();

    boolean resume();

    boolean stopFile(int playid);

    boolean stopCloudFile(int playid);

    boolean pauseCloud();

    boolean resumeCloud();

    int playCloudFile(IXmGlView gl, XmCloudFileInfo xmCloudFileInfo);

    int playOneCloudFile(IXmGlView gl, String m3u8file);

    XmJpgCheckAck checkAlarmJpg(int cameraID, String filename);

    XmJpgCheckAck checkJpg(String filename);

    int checkSecurityFile(String filename);

    int getFileSecurityType(String filename);

    boolean isCloudFileplaying();

    boolean jumpToNextCFile();

    int playJpg(IXmGlView gl, String filePath);

    int playAlarmJpg(int cameraId, IXmGlView gl, String filePath);

    boolean stopJpg(int playId);

    int getJpgSecurityType(String filename);

    boolean isJpgPlaying();

    boolean isFileplaying();

    void unregisterOnCloudFileDownListener();

    void registerOnCloudFileDownListener(OnCloudFileDownLoadListener listener);

    void registerOnJpgDecodedListener(OnJpgDecodedListener onJpgDecodedListener);

    void unregisterOnJpgDecodedListener(OnJpgDecodedListener onJpgDecodedListener);

    void setCurCameraId(int aCurCameraId);

    void registerFileReadListener(OnXmFileReadListener onXmFileReadListener);

    void unregisterFileReadListener(OnXmFileReadListener onXmFileReadListener);

    boolean decryptionJpg(String filename, String toFileName);

    boolean startDecryptionFile(String fileName, String toFileName);

    boolean finishDecryptionFile();

    boolean isDecrypting();
}
