package com.pelrelio.activity.play;

import com.nordaren.core.model.XmRemoteFile;

import java.util.List;

/**
 * Callback interface for remote-file actions.
 */
public interface RemoteFileActionListener {

    void onStart2();

    void onRefresh();

    /**
     * The file comes with its position, so implementers need not look it up again.
     */
    void onFileSelected(XmRemoteFile xmRemoteFile, int position);

    void onStop2();

    void onFilesLoaded(List<XmRemoteFile> list);

    void onFileLongPressed(XmRemoteFile xmRemoteFile, int position);
}
