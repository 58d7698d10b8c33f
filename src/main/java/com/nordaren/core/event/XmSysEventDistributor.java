/*
 * Routes events identified by integer IDs to the listeners registered for those IDs. The register
 * and unregister methods keep each listener, by identity, in a per-ID list inside
 * mStrongReceivers. postEvent and postDebugEvent hand an EventInfo to onEventRecieve, which picks
 * a branch by ID and calls dispatchEvent with a callback that casts the payload and calls the
 * listener method. dispatchEvent copies the list under the instance lock, then calls each listener
 * on the caller's thread outside the lock. Firmware invites are also cached per device so that a
 * listener registered later still receives them, and logout clears that cache.
 */
package com.nordaren.core.event;

import android.util.SparseArray;

import app.config.DevParaParser;
import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFFmegErrCb;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmInviteUpgradeAck;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmVideoDateLegth;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;

import logging.Logger;
import codec.StringCodec;
import sysinfo.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import listener.AccountRegisteredListener;
import listener.AlarmDownListener;
import listener.AlarmListener;
import listener.DebugListener;
import listener.DevAddListener;
import listener.DevDeleteListener;
import listener.DevOnlineStateListener;
import listener.DevRenameListener;
import listener.FFmpegDecodeErrListener;
import listener.FourGDisconnectListener;
import listener.FrameDateLengthListener;
import listener.InitedListener;
import listener.InviteListener;
import listener.InviteUpAckListener;
import listener.IotOnlineStateListener;
import listener.LoginedListener;
import listener.LogoutedListener;
import listener.MgrConnectTimeoutListener;
import listener.MgrDisconnectListener;
import listener.NativeCrashListener;
import listener.NetTfIndexFileInfoListener;
import listener.PlayDisconnectListener;
import listener.PlaybackCompleteListener;
import listener.PswModifyListener;
import listener.RealPlayWanToLanListener;

public class XmSysEventDistributor implements IXmSysEventDistributor {

    /**
     * Event IDs. The branches of onEventRecieve and the register methods mostly repeat these
     * numbers as literals rather than using the names, so changing a constant also means changing
     * each matching literal.
     */
    private static final int ID_4GMgrDisconnectEvent = 20021;
    private static final int ID_AccountRegisteredEvent = 20020;
    private static final int ID_CameraAddEvent = 20015;
    private static final int ID_CameraAlarmDownFaiEvent = 1007;
    private static final int ID_CameraAlarmDownPosEvent = 1005;
    private static final int ID_CameraAlarmDownSucEvent = 1006;
    private static final int ID_CameraAlarmEvent = 1004;
    private static final int ID_CameraDeleteEvent = 20014;
    private static final int ID_CameraInviteEvent = 1008;
    private static final int ID_CameraInviteingAckEvent = 1009;
    private static final int ID_CameraOfflineEvent = 1003;
    private static final int ID_CameraOnlineEvent = 1002;
    private static final int ID_CameraRenameEvent = 20013;
    public static final int ID_DebugEvent = 1000;
    private static final int ID_FFmpegBufferOverflow = 1016;
    private static final int ID_Frame_date_length_ACK = 1018;
    private static final int ID_InitedEvent = 20016;
    private static final int ID_IotMgrDisconnectEvent = 1019;
    private static final int ID_IotOfflineEvent = 1021;
    private static final int ID_IotOnlineEvent = 1020;
    public static final int ID_LoginEvent = 20017;
    public static final int ID_LogoutEvent = 20018;
    public static final int ID_MgrConnectTimeoutEvent = 1022;
    private static final int ID_MgrDisconnectEvent = 1001;
    private static final int ID_ModifyedPsWEvent = 20019;
    public static final int ID_NativeCrashEvent = 999;
    private static final int ID_PTZUnionFinished = 1015;
    private static final int ID_PTZUnionNoNextPoint = 1013;
    private static final int ID_PTZUnionPicInputOver = 1014;
    private static final int ID_TF_Index_ACK = 1017;
    private static final int ID_VedioPlaybackCompleteEvent = 1011;
    private static final int ID_VedioRealLanSwitchEvent = 1012;
    private static final int ID_VedioRealPlayDisconnectEvent = 1010;
    private static final String TAG = "XmSysEventDistributor";
    /**
     * Static, so each constructor call replaces the logger for every instance of the class. Only
     * the static native hooks below read it.
     */
    private static Logger mLogger;
    /**
     * Holds the latest invite per device ID. It is written when an invite event arrives, cleared
     * on logout and replayed to each newly registered invite listener; every access happens under
     * the instance lock.
     */
    private SparseArray<XmInvite> mCacheInviteArr = new SparseArray<>();
    /**
     * Maps an event ID to its receivers in registration order. Each list is changed only under the
     * instance lock, and dispatchEvent reads it only through a copy.
     */
    private SparseArray<List<Object>> mStrongReceivers = new SparseArray<>();

    /**
     * One adapter per event branch: it receives a single registered receiver and performs the cast
     * and listener call for that event.
     */
    private interface EventCallback {
        void accept(Object obj);
    }

    /**
     * Carrier for postEvent. eventId selects the branch in onEventRecieve, and eventData must be
     * of the type that branch casts to, for example an Integer for the online, offline and delete
     * events.
     */
    public static class EventInfo {
        public Object eventData;
        public int eventId;
    }

    public XmSysEventDistributor(Logger logger) {
        mLogger = logger;
    }

    /**
     * Runs on the calling thread and returns only after every listener for the event has been
     * called, and an ID that matches no branch is dropped without effect. Most payload casts
     * happen inside the callbacks, so a payload of the wrong type throws once per listener and
     * dispatchEvent catches and prints it instead of the poster seeing it.
     */
    private void onEventRecieve(final EventInfo eventInfo) {
        int i = eventInfo.eventId;
        // The debug payload is cast to XmSysDebugEventInfo, the type postDebugEvent builds.
        if (i == ID_DebugEvent) {
            dispatchEvent(ID_DebugEvent, DebugListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((DebugListener) obj).onDebug((XmSysEvent.XmSysDebugEventInfo) eventInfo.eventData);
                }
            });
        } else if (i == 1001) {
            // The manager disconnect, 4G disconnect and connect timeout events are logged and then
            // dispatched to listeners that take no arguments, so their payload is never read.
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [MgrConnect]ID_MgrDisconnectEvent.");
            dispatchEvent(1001, MgrDisconnectListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((MgrDisconnectListener) obj).onMgrDisconnect();
                }
            });
        } else if (i == 20021) {
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [MgrConnect]ID_4GMgrDisconnectEvent.");
            dispatchEvent(20021, FourGDisconnectListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((FourGDisconnectListener) obj).onFourGDisconnect();
                }
            });
        } else if (i == 1022) {
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [MgrConnect]ID_MgrConnectTimeoutEvent.");
            dispatchEvent(1022, MgrConnectTimeoutListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((MgrConnectTimeoutListener) obj).onMgrConnectTimeout();
                }
            });
        } else if (i == 1002) {
            // The payload is logged before dispatch and then unboxed as an Integer in each
            // callback. The same listeners get true here and false for the offline event, because
            // registration puts each one in both lists.
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [Online]ID_CameraOnlineEvent: data=[" + eventInfo.eventData + "].");
            dispatchEvent(1002, DevOnlineStateListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((DevOnlineStateListener) obj).onOnlineStateChange(((Integer) eventInfo.eventData).intValue(), true);
                }
            });
        } else if (i == 1003) {
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [Online]ID_CameraOfflineEvent: data=[" + eventInfo.eventData + "].");
            dispatchEvent(1003, DevOnlineStateListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((DevOnlineStateListener) obj).onOnlineStateChange(((Integer) eventInfo.eventData).intValue(), false);
                }
            });
        } else if (i == 1020) {
            // IoT state follows the same pattern: IDs 1020 and 1021 share their listeners and
            // differ only in the boolean passed.
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [Online]ID_IotOnlineEvent: data=[" + eventInfo.eventData + "].");
            dispatchEvent(1020, IotOnlineStateListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((IotOnlineStateListener) obj).onIotOnlineStateChange(((Integer) eventInfo.eventData).intValue(), true);
                }
            });
        } else if (i == 1021) {
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [Online]ID_IotOfflineEvent: data=[" + eventInfo.eventData + "].");
            dispatchEvent(1021, IotOnlineStateListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((IotOnlineStateListener) obj).onIotOnlineStateChange(((Integer) eventInfo.eventData).intValue(), false);
                }
            });
        } else if (i == 1004) {
            // The XmAlarm payload reaches the listener unchanged.
            dispatchEvent(1004, AlarmListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    XmAlarm xmAlarm = (XmAlarm) eventInfo.eventData;
                    ((AlarmListener) obj).onAlarm(xmAlarm);
                }
            });
        } else if (i == 1005) {
            // The Integer payload is unboxed and passed to onDownPos.
            dispatchEvent(1005, AlarmDownListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((AlarmDownListener) obj).onDownPos(((Integer) eventInfo.eventData).intValue());
                }
            });
        } else if (i == 1006) {
            // Download success and failure go to the listeners registered for the download position event.
            dispatchEvent(1005, AlarmDownListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((AlarmDownListener) obj).onSuc();
                }
            });
        } else if (i == 1007) {
            dispatchEvent(1005, AlarmDownListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((AlarmDownListener) obj).onFail();
                }
            });
        } else if (i == 1008) {
            // This cast runs outside any callback, so a payload that is not an XmInvite throws
            // back to the poster before anything is cached or dispatched.
            final XmInvite xmInvite = (XmInvite) eventInfo.eventData;
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [FwUpgrade]ID_CameraInviteEvent: deviceId=[" + xmInvite.getmDeviceId() + "], softwareVer=[" + xmInvite.getmSoftwareVersion() + "].");
            // Because the invite is cached before dispatch, a listener that registers later still
            // gets it through the replay in registerOnInviteListener. An invite for a device
            // already in the array replaces the earlier one, since append falls back to put for a
            // key that is not the largest.
            synchronized (this) {
                this.mCacheInviteArr.append(xmInvite.getmDeviceId(), xmInvite);
            }
            dispatchEvent(1008, InviteListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    // Reads the same payload object that was cached, so the invite logged here and
                    // delivered is the cached one.
                    XmInvite invite = (XmInvite) eventInfo.eventData;
                    LogUtil.i("[XmSysEventDistributor]:onEventReceive [FwUpgrade]ID_CameraInviteEvent onCall deviceId=[" + invite.getmDeviceId() + "], softwareVer=[" + invite.getmSoftwareVersion() + "].");
                    ((InviteListener) obj).onInvite(invite);
                }
            });
        } else if (i == 1009) {
            // The cast inside the log message runs before dispatch, so a payload of another type
            // throws to the poster.
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [FwUpgrade]ID_CameraInviteEvent: data=[" + ((XmInviteUpgradeAck) eventInfo.eventData) + "].");
            dispatchEvent(1009, InviteUpAckListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    XmInviteUpgradeAck xmInviteUpgradeAck = (XmInviteUpgradeAck) eventInfo.eventData;
                    InviteUpAckListener inviteUpAckListener = (InviteUpAckListener) obj;
                    // Routes by command code. 1000 passes the camera ID and the download position,
                    // 1001 the camera ID and the error code, and 1002 only the camera ID; any
                    // other code calls nothing on the listener.
                    if (xmInviteUpgradeAck.getmCmd() == 1000) {
                        inviteUpAckListener.onUpgradeDownPos(xmInviteUpgradeAck.getmCameraId(), xmInviteUpgradeAck.getmDownpos());
                    } else if (xmInviteUpgradeAck.getmCmd() == 1001) {
                        inviteUpAckListener.onUpgradeError(xmInviteUpgradeAck.getmCameraId(), xmInviteUpgradeAck.getmErrcode());
                    } else if (xmInviteUpgradeAck.getmCmd() == 1002) {
                        inviteUpAckListener.onUpgradeDone(xmInviteUpgradeAck.getmCameraId());
                    }
                }
            });
        } else if (i == 1010) {
            // Logged, then dispatched to listeners that take no arguments.
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [RealPlay]ID_VedioRealPlayDisconnectEvent.");
            dispatchEvent(1010, PlayDisconnectListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((PlayDisconnectListener) obj).onPlayDisconnect();
                }
            });
        } else if (i == 1011) {
            // The XmRemotePlayOver payload is passed on unchanged.
            dispatchEvent(1011, PlaybackCompleteListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    XmRemotePlayOver xmRemotePlayOver = (XmRemotePlayOver) eventInfo.eventData;
                    ((PlaybackCompleteListener) obj).onPlaybackComplete(xmRemotePlayOver);
                }
            });
        } else if (i == 1012) {
            // The payload appears only in the log; onChange receives nothing from it.
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [RealPlay]ID_VedioRealLanSwitchEvent. data=[" + eventInfo.eventData + "].");
            dispatchEvent(1012, RealPlayWanToLanListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((RealPlayWanToLanListener) obj).onChange();
                }
            });
        } else if (i == 20015) {
            dispatchEvent(20015, DevAddListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    // The device type is parsed and set inside the callback. It is therefore
                    // recomputed once per listener on the same XmDevice object, and never set at
                    // all when no DevAddListener is registered.
                    XmDevice xmDevice = (XmDevice) eventInfo.eventData;
                    xmDevice.setmDevType(DevParaParser.parseDevType(DevParaParser.getInstance().getConfig(), xmDevice.getmDevPara()));
                    ((DevAddListener) obj).onDevAdd(xmDevice);
                }
            });
        } else if (i == 20013) {
            // The XmRenameDev payload is passed on as is.
            dispatchEvent(20013, DevRenameListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((DevRenameListener) obj).onDevRename((XmRenameDev) eventInfo.eventData);
                }
            });
        } else if (i == 20014) {
            // The Integer payload is unboxed before being passed to onDevDelete.
            dispatchEvent(20014, DevDeleteListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((DevDeleteListener) obj).onDevDelete(((Integer) eventInfo.eventData).intValue());
                }
            });
        } else if (i == 20016) {
            // Dispatched to listeners that take no arguments; the payload is not read.
            dispatchEvent(20016, InitedListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((InitedListener) obj).onInited();
                }
            });
        } else if (i == 20017) {
            // The payload must be a String. Each listener gets both StringCodec.decode of it and
            // the raw string, and the decode is repeated for every listener.
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [Login]ID_LoginEvent: data=[" + eventInfo.eventData + "].");
            dispatchEvent(20017, LoginedListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((LoginedListener) obj).onLogined(StringCodec.decode((String) eventInfo.eventData), (String) eventInfo.eventData);
                }
            });
        } else if (i == 20018) {
            LogUtil.i("[XmSysEventDistributor]:onEventReceive [Login]ID_LogoutEvent: data=[" + eventInfo.eventData + "].");
            // The cache is cleared before dispatch, so a logout listener that registers an invite
            // listener gets no replay of invites cached in the previous session.
            synchronized (this) {
                this.mCacheInviteArr.clear();
            }
            dispatchEvent(20018, LogoutedListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((LogoutedListener) obj).onLogouted(StringCodec.decode((String) eventInfo.eventData), (String) eventInfo.eventData);
                }
            });
        } else if (i == 20019) {
            // Password-modified and account-registered listeners get only the decoded string, not
            // the raw one.
            dispatchEvent(20019, PswModifyListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((PswModifyListener) obj).onPswModified(StringCodec.decode((String) eventInfo.eventData));
                }
            });
        } else if (i == 20020) {
            dispatchEvent(20020, AccountRegisteredListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((AccountRegisteredListener) obj).onAccountRegistered(StringCodec.decode((String) eventInfo.eventData));
                }
            });
        } else if (i == 999) {
            // The payload is ignored. SystemInfo.getSummary is called once per listener and its
            // result passed on.
            dispatchEvent(999, NativeCrashListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((NativeCrashListener) obj).onNativeCrash(SystemInfo.getSummary());
                }
            });
        } else if (i == 1016) {
            dispatchEvent(1016, FFmpegDecodeErrListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    // Only the width and height read from XmFFmegErrCb reach the listener.
                    XmFFmegErrCb xmFFmegErrCb = (XmFFmegErrCb) eventInfo.eventData;
                    ((FFmpegDecodeErrListener) obj).onDecodeErr(xmFFmegErrCb.getWidth(), xmFFmegErrCb.getHeight());
                }
            });
        } else if (i == 1017) {
            dispatchEvent(1017, NetTfIndexFileInfoListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((NetTfIndexFileInfoListener) obj).onNetTfIndexFileInfo((XmNetTfIndexFileInfo) eventInfo.eventData);
                }
            });
        } else if (i == 1018) {
            // The listener gets only the getDateLegth value, not the XmVideoDateLegth object.
            dispatchEvent(1018, FrameDateLengthListener.class, new EventCallback() {
                @Override
                public final void accept(Object obj) {
                    ((FrameDateLengthListener) obj).onFrameDateLength(((XmVideoDateLegth) eventInfo.eventData).getDateLegth());
                }
            });
        }
    }

    /**
     * Writes a fixed marker line to the shared logger when one has been set; nothing is dispatched
     * to NativeCrashListener from here.
     */
    private static void onNativeCrash() {
        Logger logger = mLogger;
        if (logger != null) {
            logger.log("------onNativeCrash-------");
        }
    }

    /**
     * mLogger only decides whether the message is written. The text itself goes through LogUtil
     * with a format placeholder, not through mLogger.
     */
    private static void onNativeDebugMsg(String str) {
        if (mLogger != null) {
            LogUtil.i("[NativeDebug]%s", str);
        }
    }

    /**
     * The loop walks a snapshot, so listeners added or removed while callbacks run do not affect
     * this round. An Exception from one callback is printed and the loop moves on to the rest, but
     * an Error is not caught and ends the dispatch. An ID never registered returns at once, and a
     * registered ID whose list has emptied yields an empty copy and no calls.
     */
    private void dispatchEvent(int eventId, Class<?> cls, EventCallback eventCallback) {
        List<Object> list;
        // Work on a copy so callbacks run outside the lock.
        synchronized (this) {
            List<Object> registered = this.mStrongReceivers.get(eventId);
            if (registered == null) {
                return;
            }
            list = new ArrayList<>(registered);
        }
        int size = list.size();
        for (int index = 0; index < size; index++) {
            Object receiver = list.get(index);
            try {
                eventCallback.accept(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the message and debug ID in an XmSysDebugEventInfo and dispatches it synchronously
     * under ID_DebugEvent.
     */
    public void postDebugEvent(String str, int i) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.eventId = ID_DebugEvent;
        XmSysEvent.XmSysDebugEventInfo xmSysEvent$XmSysDebugEventInfo = new XmSysEvent.XmSysDebugEventInfo();
        xmSysEvent$XmSysDebugEventInfo.debugId = i;
        xmSysEvent$XmSysDebugEventInfo.msg = str;
        eventInfo.eventData = xmSysEvent$XmSysDebugEventInfo;
        onEventRecieve(eventInfo);
    }

    /**
     * A null event is ignored. Otherwise dispatch happens on the caller's thread before this
     * method returns.
     */
    public void postEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return;
        }
        onEventRecieve(eventInfo);
    }

    /**
     * Each single-ID register method returns the result of addReceiver: false only for a null
     * listener, and true whether the listener was newly added or already present. Each unregister
     * method returns the result of removeReceiver, which is false only for null.
     */
    @Override
    public boolean registerOnDebugListener(DebugListener debugListener) {
        return addReceiver(ID_DebugEvent, debugListener);
    }

    @Override
    public boolean unregisterOnDebugListener(DebugListener debugListener) {
        return removeReceiver(ID_DebugEvent, debugListener);
    }

    @Override
    public boolean registerOnMgrDisconnectListener(MgrDisconnectListener mgrDisconnectListener) {
        return addReceiver(1001, mgrDisconnectListener);
    }

    @Override
    public boolean unregisterOnMgrDisconnectListener(MgrDisconnectListener mgrDisconnectListener) {
        return removeReceiver(1001, mgrDisconnectListener);
    }

    @Override
    public boolean registerOnMgrConnectTimeoutListener(MgrConnectTimeoutListener mgrConnectTimeoutListener) {
        return addReceiver(1022, mgrConnectTimeoutListener);
    }

    @Override
    public boolean unregisterOnMgrConnectTimeoutListener(MgrConnectTimeoutListener mgrConnectTimeoutListener) {
        return removeReceiver(1022, mgrConnectTimeoutListener);
    }

    @Override
    public boolean registerOnDevOnlineStateListener(DevOnlineStateListener devOnlineStateListener) {
        // Puts the same listener in both the online and the offline list. With a null listener the
        // first call returns false and && skips the second, so neither list changes.
        return addReceiver(1002, devOnlineStateListener) && addReceiver(1003, devOnlineStateListener);
    }

    @Override
    public boolean unregisterOnDevOnlineStateListener(DevOnlineStateListener devOnlineStateListener) {
        // Both calls return true for a non-null listener, so && always evaluates both and the
        // listener leaves both lists.
        return removeReceiver(1002, devOnlineStateListener) && removeReceiver(1003, devOnlineStateListener);
    }

    @Override
    public boolean registerOnIotOnlineStateListener(IotOnlineStateListener iotOnlineStateListener) {
        return addReceiver(1020, iotOnlineStateListener) && addReceiver(1021, iotOnlineStateListener);
    }

    @Override
    public boolean unregisterOnIotOnlineStateListener(IotOnlineStateListener iotOnlineStateListener) {
        return removeReceiver(1020, iotOnlineStateListener) && removeReceiver(1021, iotOnlineStateListener);
    }

    @Override
    public boolean registerOnAlarmListener(AlarmListener alarmListener) {
        return addReceiver(1004, alarmListener);
    }

    @Override
    public boolean unregisterOnAlarmListener(AlarmListener alarmListener) {
        return removeReceiver(1004, alarmListener);
    }

    /**
     * Alarm download success and failure events are also sent to this list, so this one
     * registration covers onDownPos, onSuc and onFail.
     */
    @Override
    public boolean registerOnAlarmDownListener(AlarmDownListener alarmDownListener) {
        return addReceiver(1005, alarmDownListener);
    }

    @Override
    public boolean unregisterOnAlarmDownListener(AlarmDownListener alarmDownListener) {
        return removeReceiver(1005, alarmDownListener);
    }

    @Override
    public boolean registerOnPlaybackCompleteListener(PlaybackCompleteListener playbackCompleteListener) {
        return addReceiver(1011, playbackCompleteListener);
    }

    @Override
    public boolean unregisterOnPlaybackCompleteListener(PlaybackCompleteListener playbackCompleteListener) {
        return removeReceiver(1011, playbackCompleteListener);
    }

    @Override
    public boolean registerOnInitedListener(InitedListener initedListener) {
        return addReceiver(20016, initedListener);
    }

    @Override
    public boolean unregisterOnInitedListener(InitedListener initedListener) {
        return removeReceiver(20016, initedListener);
    }

    /**
     * When ID 999 is posted, the listener receives a system summary instead of event data.
     */
    @Override
    public boolean registerOnNativeCrashListener(NativeCrashListener nativeCrashListener) {
        return addReceiver(999, nativeCrashListener);
    }

    @Override
    public boolean unregisteOnNativeCrashListener(NativeCrashListener nativeCrashListener) {
        return removeReceiver(999, nativeCrashListener);
    }

    @Override
    public boolean registerOnLoginedListener(LoginedListener loginedListener) {
        return addReceiver(20017, loginedListener);
    }

    @Override
    public boolean unregisterOnLoginedListener(LoginedListener loginedListener) {
        return removeReceiver(20017, loginedListener);
    }

    @Override
    public boolean registerOnLogoutedListener(LogoutedListener logoutedListener) {
        return addReceiver(20018, logoutedListener);
    }

    @Override
    public boolean unregisterOnLogoutedListener(LogoutedListener logoutedListener) {
        return removeReceiver(20018, logoutedListener);
    }

    @Override
    public boolean registerOnPswModifyListener(PswModifyListener pswModifyListener) {
        return addReceiver(20019, pswModifyListener);
    }

    @Override
    public boolean unregisterOnPswModifyListener(PswModifyListener pswModifyListener) {
        return removeReceiver(20019, pswModifyListener);
    }

    @Override
    public boolean registerOn4GMgrDisconnectListener(FourGDisconnectListener fourGDisconnectListener) {
        return addReceiver(20021, fourGDisconnectListener);
    }

    @Override
    public boolean unregisterOn4GMgrDisconnectListener(FourGDisconnectListener fourGDisconnectListener) {
        return removeReceiver(20021, fourGDisconnectListener);
    }

    @Override
    public boolean registerOnAccountRegisteredListener(AccountRegisteredListener accountRegisteredListener) {
        return addReceiver(20020, accountRegisteredListener);
    }

    @Override
    public boolean unregisterOnAccountRegisteredListener(AccountRegisteredListener accountRegisteredListener) {
        return removeReceiver(20020, accountRegisteredListener);
    }

    @Override
    public boolean registerOnInviteListener(InviteListener inviteListener) {
        // Adds the listener and snapshots the cache under a single hold of the lock; addReceiver
        // re-enters the same monitor. Invites cached after this block reach the listener through
        // normal dispatch instead.
        List<XmInvite> cached = new ArrayList<>();
        synchronized (this) {
            addReceiver(1008, inviteListener);
            for (int i = 0; i < this.mCacheInviteArr.size(); i++) {
                cached.add(this.mCacheInviteArr.valueAt(i));
            }
        }
        // Replay invites received before this listener was registered.
        for (int i = 0; i < cached.size(); i++) {
            // The replay runs outside the lock, on the registering thread, in ascending device-ID
            // order because SparseArray keeps its keys sorted.
            inviteListener.onInvite(cached.get(i));
        }
        return true;
    }

    @Override
    public boolean unregisterOnInviteListener(InviteListener inviteListener) {
        return removeReceiver(1008, inviteListener);
    }

    @Override
    public boolean registerOnInviteUpAckListener(InviteUpAckListener inviteUpAckListener) {
        return addReceiver(1009, inviteUpAckListener);
    }

    @Override
    public boolean unregisterOnInviteUpAckListener(InviteUpAckListener inviteUpAckListener) {
        return removeReceiver(1009, inviteUpAckListener);
    }

    @Override
    public boolean registerOnDevAddListener(DevAddListener devAddListener) {
        return addReceiver(20015, devAddListener);
    }

    @Override
    public boolean unregisterOnDevAddListener(DevAddListener devAddListener) {
        return removeReceiver(20015, devAddListener);
    }

    @Override
    public boolean registerOnDevDeleteListener(DevDeleteListener devDeleteListener) {
        return addReceiver(20014, devDeleteListener);
    }

    @Override
    public boolean unregisterOnDevDeleteListener(DevDeleteListener devDeleteListener) {
        return removeReceiver(20014, devDeleteListener);
    }

    @Override
    public boolean registerOnDevRenameListener(DevRenameListener devRenameListener) {
        return addReceiver(20013, devRenameListener);
    }

    @Override
    public boolean unregisterOnDevRenameListener(DevRenameListener devRenameListener) {
        return removeReceiver(20013, devRenameListener);
    }

    @Override
    public boolean registerOnRealPlayWanToLanListener(RealPlayWanToLanListener realPlayWanToLanListener) {
        return addReceiver(1012, realPlayWanToLanListener);
    }

    @Override
    public boolean unregisterRealPlayWanToLanListener(RealPlayWanToLanListener realPlayWanToLanListener) {
        return removeReceiver(1012, realPlayWanToLanListener);
    }

    @Override
    public boolean registerOnPlayDisconnectListener(PlayDisconnectListener playDisconnectListener) {
        return addReceiver(1010, playDisconnectListener);
    }

    @Override
    public boolean unregisterOnPlayDisconnectListener(PlayDisconnectListener playDisconnectListener) {
        return removeReceiver(1010, playDisconnectListener);
    }

    @Override
    public boolean registerOnFrameDateLengthListener(FrameDateLengthListener frameDateLengthListener) {
        return addReceiver(1018, frameDateLengthListener);
    }

    @Override
    public boolean unregisterOnFrameDateLengthListener(FrameDateLengthListener frameDateLengthListener) {
        return removeReceiver(1018, frameDateLengthListener);
    }

    @Override
    public boolean registerOnXmFFmpegDecodeErrListener(FFmpegDecodeErrListener fFmpegDecodeErrListener) {
        return addReceiver(1016, fFmpegDecodeErrListener);
    }

    @Override
    public boolean unregisterOnXmFFmpegDecodeErrListener(FFmpegDecodeErrListener fFmpegDecodeErrListener) {
        return removeReceiver(1016, fFmpegDecodeErrListener);
    }

    @Override
    public boolean registerOnNetTfIndexFileInfoListener(NetTfIndexFileInfoListener netTfIndexFileInfoListener) {
        return addReceiver(1017, netTfIndexFileInfoListener);
    }

    @Override
    public boolean unregisterOnNetTfIndexFileInfoListener(NetTfIndexFileInfoListener netTfIndexFileInfoListener) {
        return removeReceiver(1017, netTfIndexFileInfoListener);
    }

    /**
     * Uses an identity (==) check, not equals, so a receiver appears at most once per ID. Example:
     * for list [A], adding A finds it at index 0 and stops, while adding B scans past A, reaches
     * size 1 and appends to give [A, B]. Returns true in both cases and false only for null.
     */
    private synchronized boolean addReceiver(int eventId, Object receiver) {
        if (receiver == null) {
            return false;
        }
        List<Object> receivers = this.mStrongReceivers.get(eventId);
        // A new list already holds receiver, so the scan below finds it at index 0 and does not add it
        // again.
        if (receivers == null) {
            receivers = new ArrayList<>();
            receivers.add(receiver);
            this.mStrongReceivers.put(eventId, receivers);
        }
        int size = receivers.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                receivers.add(receiver);
                break;
            } else if (receivers.get(index) == receiver) {
                break;
            } else {
                index++;
            }
        }
        return true;
    }

    /**
     * Removes every entry identical to receiver. Stepping index and size back after a removal
     * re-checks the slot that the next element shifted into. Example: for [A, B, A] removing A,
     * index 0 drops A to give [B, A], index goes back to 0 and size to 2, B is kept, then index 1
     * drops A and leaves [B]. Returns true even when nothing matched, and an emptied list stays in
     * the map.
     */
    private synchronized boolean removeReceiver(int eventId, Object receiver) {
        if (receiver == null) {
            return false;
        }
        List<Object> list = this.mStrongReceivers.get(eventId);
        // No list means the ID was never registered, and that counts as success.
        if (list == null) {
            return true;
        }
        int size = list.size();
        for (int index = 0; index < size; index++) {
            if (list.get(index) == receiver) {
                list.remove(index);
                index--;
                size--;
            }
        }
        return true;
    }
}
