package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSecurityEvent;

/**
 * Progress of a PTZ panorama: position, pictures, the joined result, errors and security events.
 */
public interface OnPTZProcessListener {

    void onGetPTZPos(int pos);

    void onUnionOver(String unionPath);

    void onPictureFetchOver();

    void onGetPTZSubPicture(Bitmap bitmap, byte[] bts);

    void onPTZError(XmErrInfo errInfo);

    void onSecurityEventCb(XmSecurityEvent event);
}
