package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.task.FetchTask;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sys.PanoProvider;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import security.SecurityHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller for a PTZ panorama: the camera turns step by step, a sub picture is taken at each
 * step and the native layer joins them into one panorama. The native layer creates the single
 * instance and reports progress through the listener handed to it, which passes every event on
 * to the registered OnPTZProcessListeners. A panorama runs from a successful startPTZ until
 * stopPTZ.
 */
public class XmPTZPlayController extends BasePlayController implements IXmPTZPlayCtrl {

    private final List<OnPTZProcessListener> mListeners = new CopyOnWriteArrayList<>();
    private PanoProvider mPanoQuery;
    private volatile boolean mIsPTZPlaying = false;
    private int mCameraId;
    private FetchTask.ChainedFuture mStopTask = null;

    private XmPTZPlayController() {
    }

    /**
     * Starts the panorama of the camera; path is where the joined picture is written, mode the
     * size of the sweep, wdr whether the wide dynamic range channel is used.
     */
    private native boolean native_startPTZ(int cameraId, String path, int mode, boolean wdr);

    private native boolean native_stopPTZ();

    /**
     * Goes on from the step that last failed.
     */
    private native boolean native_continuePTZ();

    private native void native_setPtzSubPicSavePath(String path);

    private native void native_setPTZProcessListener(OnPTZProcessListener listener);

    private native boolean native_xmSetSecurity(String oldPsw, String newPsw, boolean isDefault);

    /**
     * The source of the pano parameters the joining needs; they are loaded before a start.
     */
    public void setXmPanoExQuery(PanoProvider query) {
        this.mPanoQuery = query;
    }

    /**
     * Fails while a panorama runs or when nobody is signed in.
     */
    @Override
    public synchronized boolean startPTZ(int cameraId, String path, XmPtzMode mode, boolean wdr) {
        if (mIsPTZPlaying) {
            mLogger.log("@startPTZ ptz already playing");
            return false;
        }
        if (mSys.xmGetCurAccount() == null) {
            mLogger.log("@startPTZ have not login");
            return false;
        }
        if (mPanoQuery != null) {
            mPanoQuery.getPanoExs();
        }
        native_setPTZProcessListener(mNativeListener);
        if (!native_startPTZ(cameraId, path, mode.ordinal(), wdr)) {
            mLogger.log("@startPTZ native start fai== " + SdkRegistry.getInstance().xmGetErrInfo());
            return false;
        }
        mCameraId = cameraId;
        String defaultSecurityPsw = SecurityHelper.buildDefaultPassword(mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(cameraId));
        String newPsw = SecurityHelper.buildPassword(mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(cameraId));
        setSecurity(defaultSecurityPsw, newPsw, true);
        mIsPTZPlaying = true;
        return true;
    }

    /**
     * Stops on a pooled task; the listener hears the outcome. False when a stop is already
     * running.
     */
    @Override
    public boolean stopPTZ(final OnXmSimpleListener listener) {
        if (mStopTask != null && !mStopTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(0, 500001L, "task already running"));
            }
            return false;
        }
        mStopTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean ok = native_stopPTZ();
                if (ok) {
                    mIsPTZPlaying = false;
                    native_xmSetSecurity("", "", false);
                    mDefaultSetedPsw = "";
                    mCameraId = 0;
                }
                if (listener != null) {
                    if (ok) {
                        listener.onSuc();
                    } else {
                        listener.onErr(SdkRegistry.getInstance().xmGetErrInfo());
                    }
                }
                mStopTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean isPTZPlaying() {
        return mIsPTZPlaying;
    }

    @Override
    public boolean contineAtLastErrorStep() {
        if (!mIsPTZPlaying) {
            return false;
        }
        return native_continuePTZ();
    }

    @Override
    public void setPtzSubPicSavePath(String path) {
        native_setPtzSubPicSavePath(path);
    }

    /**
     * A listener registered twice is kept once.
     */
    @Override
    public void registerOnPTZProcessListener(OnPTZProcessListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnPTZProcessListener(OnPTZProcessListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean setRealPlaySecurityPsw(String psw) {
        return setSecurityPsw(psw);
    }

    @Override
    public boolean setRealPlayOwnerAccount(int cameraId, String account) {
        return setOwnerAccount(cameraId, account);
    }

    /**
     * A custom value is kept in the description slot for the camera, a default one in the code
     * slot, as the play controllers do.
     */
    @Override
    protected boolean setSecurity(String oldSecurity, String newSecurity, boolean bIsDefaultPsw) {
        if (!bIsDefaultPsw) {
            ErrorTextTable.putDescription(mCameraId, oldSecurity);
        } else {
            ErrorTextTable.putCode(mCameraId, oldSecurity);
        }
        return native_xmSetSecurity(oldSecurity, newSecurity, bIsDefaultPsw);
    }

    @Override
    public void clearSecurityPsw() {
        native_xmSetSecurity("", "", true);
        native_xmSetSecurity("", "", false);
    }

    /**
     * Handed to the native layer. A sub picture that comes as bytes only is decoded here. A
     * security event of type 1 is answered here with a key built from the event version and is
     * not passed on.
     */
    private final OnPTZProcessListener mNativeListener = new OnPTZProcessListener() {
        @Override
        public void onGetPTZPos(int pos) {
            for (OnPTZProcessListener l : mListeners) {
                l.onGetPTZPos(pos);
            }
        }

        @Override
        public void onUnionOver(String unionPath) {
            for (OnPTZProcessListener l : mListeners) {
                l.onUnionOver(unionPath);
            }
        }

        @Override
        public void onPictureFetchOver() {
            for (OnPTZProcessListener l : mListeners) {
                l.onPictureFetchOver();
            }
        }

        @Override
        public void onGetPTZSubPicture(Bitmap bitmap, byte[] bts) {
            Bitmap picture = bitmap;
            if (picture == null && bts != null && bts.length > 0) {
                picture = BitmapFactory.decodeByteArray(bts, 0, bts.length);
            }
            if (picture == null) {
                return;
            }
            for (OnPTZProcessListener l : mListeners) {
                l.onGetPTZSubPicture(picture, bts);
            }
        }

        @Override
        public void onPTZError(XmErrInfo errInfo) {
            for (OnPTZProcessListener l : mListeners) {
                l.onPTZError(errInfo);
            }
        }

        @Override
        public void onSecurityEventCb(XmSecurityEvent event) {
            if (event.getmEventType() == 1) {
                String securityPsw = SecurityHelper.buildKey(event.getmSecurityVersion(), mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(mCameraId));
                String newPsw = SecurityHelper.buildPassword(mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(mCameraId));
                setSecurity(securityPsw, newPsw, true);
                return;
            }
            for (OnPTZProcessListener l : mListeners) {
                l.onSecurityEventCb(event);
            }
        }
    };
}
