/*
 * Receives the cloud credential result for one download request, which carries three keys and
 * three times, and passes them on to the download. On success it resets the fragment's shared
 * retryTimes counter, stores the credential on the fragment and calls downloadCloudFile with the
 * same keys and times plus an empty string. On error it schedules CloudCredentialRetryRunnable,
 * which asks for the credential again with these arguments. The retry count lives on the fragment,
 * so it carries over across attempts.
 */
package com.pelrelio.activity.play;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;

/**
 * onSuc/onErr callback for {@link XmTimeLineFragment#getCloudCredentialBeforeDown}.
 *
 * <p>On success, stores the credential info and calls
 * {@link XmTimeLineFragment#downloadCloudFile}.
 * On error, retries up to 2 times after a 1-second delay.
 *
 * @see XmTimeLineFragment#getCloudCredentialBeforeDown
 */
class CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {

    final XmTimeLineFragment fragment;
    final String keyA;
    final String keyB;
    final String keyC;
    final Time timeA;
    final Time timeB;
    final Time timeC;

    CloudCredentialListener(XmTimeLineFragment fragment, String keyA, String keyB, String keyC,
                            Time timeA, Time timeB, Time timeC) {
        this.fragment = fragment;
        this.keyA = keyA;
        this.keyB = keyB;
        this.keyC = keyC;
        this.timeA = timeA;
        this.timeB = timeB;
        this.timeC = timeC;
    }

    @Override
    public void onSuc(XmCloudCredentialInfo credentialInfo) {
        credentialInfo.getHost();
        Logger.debug("AWS", "AWS CloudCredentialInfo Host:" + credentialInfo.getHost());
        // Resetting here gives a later credential request its full set of retries.
        fragment.retryTimes = 0;
        credentialInfo.toString();
        Logger.debug("PwLog", "QQQQQ TESTcloud GetCloudCredentialInfo onsuc");
        // Set before the download call, so the fragment already holds this credential when
        // downloadCloudFile runs.
        fragment.credentialInfo = credentialInfo;
        Logger.info("PwLog", "TESTcloud credentialInfo:" + fragment.credentialInfo.getCredential_lose_time() + ","
                + fragment.credentialInfo.getEffective_video_start_time() + ","
                + fragment.credentialInfo.getEffective_video_end_time());
        fragment.downloadCloudFile(keyA, keyB, keyC, timeA, timeB, timeC, "");
    }

    @Override
    public void onErr(XmErrInfo info) {
        Logger.debug("PwLog", "QQQQQ TESTcloud GetCloudCredentialInfo onErr: " + info.errCode);
        // retryTimes 0 and 1 each schedule a retry 1000 ms later, so one request gets at most
        // three attempts: the first plus two retries. At 2 the counter goes back to 0 and nothing
        // more happens.
        if (fragment.retryTimes < 2) {
            fragment.retryTimes++;
            fragment.uiHandler.postDelayed(new CloudCredentialRetryRunnable(this), 1000L);
        } else {
            fragment.retryTimes = 0;
            info.toString();
        }
    }
}
