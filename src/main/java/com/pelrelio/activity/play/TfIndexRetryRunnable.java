package com.pelrelio.activity.play;

/**
 * One-second retry closure for {@link TfIndexFileListener}'s onErr path.
 *
 * @see TfIndexFileListener#onErr(com.nordaren.core.model.XmErrInfo)
 */
class TfIndexRetryRunnable implements Runnable {

    final TfIndexFileListener fileListener;

    TfIndexRetryRunnable(TfIndexFileListener fileListener) {
        this.fileListener = fileListener;
    }

    @Override
    public void run() {
        // Parses the same file again. loadCounter is already 1, so a second failure ends the
        // retries.
        fileListener.fragment.parseTfIndex(fileListener.indexFile);
    }
}
