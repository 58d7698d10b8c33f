/*
 * Runs on the fragment's uiHandler 1000 ms after a credential error and requests the credential
 * again with the failed request's keys and times. The attempt count is kept on the fragment by
 * CloudCredentialListener, not in this class.
 */
package com.pelrelio.activity.play;

/**
 * One-second retry closure for {@link CloudCredentialListener}'s onErr path.
 *
 * @see CloudCredentialListener#onErr(com.nordaren.core.model.XmErrInfo)
 */
class CloudCredentialRetryRunnable implements Runnable {

    final CloudCredentialListener credentialListener;

    CloudCredentialRetryRunnable(CloudCredentialListener credentialListener) {
        this.credentialListener = credentialListener;
    }

    @Override
    public void run() {
        credentialListener.fragment.getCloudCredentialBeforeDown(
                credentialListener.keyA,
                credentialListener.keyB,
                credentialListener.keyC,
                credentialListener.timeA,
                credentialListener.timeB,
                credentialListener.timeC,
                true);
    }
}
