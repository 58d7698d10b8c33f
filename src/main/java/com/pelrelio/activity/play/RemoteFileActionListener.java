/*
 * Declares callbacks for remote-file actions: enterRealplay, refresh, stop, and playing one file,
 * a list, or the next file by position.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmRemoteFile;

import java.util.List;

/**
 * Callback interface for remote-file actions.
 */
public interface RemoteFileActionListener {

    void enterRealplay();

    void onRefresh();

    void playFile(XmRemoteFile xmRemoteFile, int position);

    void stopPlay();

    void playFiles(List<XmRemoteFile> list);

    void playNextFile(XmRemoteFile xmRemoteFile, int position);
}
