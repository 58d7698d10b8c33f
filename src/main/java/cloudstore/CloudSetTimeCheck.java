/*
 * Receives the retention-check result from updateCloudInfo and holds the request state that later
 * steps read through references to it: camera, context, start and end calendars, and system. On
 * success it turns the start calendar into a Time and asks for a credential, which
 * CloudCredentialCallback receives. Any failure goes straight to the wrapped callback.
 */
package cloudstore;

import android.content.Context;
import android.text.format.Time;

import com.nordaren.core.sysInterface.IXmSystem;

import java.util.Calendar;

class CloudSetTimeCheck implements CloudCallback {
    final CloudCallback callback;
    final Calendar startCalendar;
    final int cameraId;
    final Context context;
    final Calendar endCalendar;
    final IXmSystem system;

    CloudSetTimeCheck(CloudCallback callback, Calendar startCalendar, int cameraId, Context context, Calendar endCalendar, IXmSystem system) {
        this.callback = callback;
        this.startCalendar = startCalendar;
        this.cameraId = cameraId;
        this.context = context;
        this.endCalendar = endCalendar;
        this.system = system;
    }

    @Override
    public void onSuccess() {
        final Time time = new Time();
        time.set(startCalendar.getTimeInMillis());
        BizCloudStoreUtil.getCloudCredentialInfo(time, cameraId, new CloudCallback() {

            @Override
            public void onFailure(CloudResultCode resultCode) {
                logging.Logger.debug("DeleteCloudFile", "getCloudCredentialInfo err");
                callback.onFailure(resultCode);
            }

            // Left empty because a fetched credential goes to CloudCredentialCallback instead.
            @Override
            public void onSuccess() {
            }
        }, new CloudCredentialCallback(this, time));
    }

    @Override
    public void onFailure(CloudResultCode resultCode) {
        logging.Logger.debug("DeleteCloudFile", "checkCloudSetTime err" + resultCode);
        callback.onFailure(resultCode);
    }

}
