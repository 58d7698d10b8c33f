/*
 * Runs account operations through native calls on background tasks and reports the results to
 * listeners. These operations are the existence check, verification-code request and check,
 * registration, and the two password resets. Each async operation has its own future field. A
 * second call of the same kind while that future is not done fails at once with a "task already
 * running" error, and the task sets the field back to null when it finishes. Verification-code
 * requests are rate-limited per account through the cooldowns map. VerifyTimer counts that map
 * down once per tick and reports each remaining value to the time-limit listener.
 */
package com.nordaren.core.sys;

import androidx.annotation.NonNull;

import app.puwell.util.log.LogUtil;
import app.task.FetchTask;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVerifyCodeTimeLimitListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import config.AppConfig;
import codec.StringCodec;
import trace.TraceLog;
import logging.Logger;
import timer.CountdownTimer;

public class AccountManager extends SysBase implements IXmAccountManager {
    /**
     * Each *Task field holds the future of one operation kind; non-null and not done means a call
     * of that kind is in flight, and the submitted runnable resets it to null as its last step.
     */
    private FetchTask.ChainedFuture resetOldPswTask = null;
    private FetchTask.ChainedFuture resetVerifyCodeTask = null;
    /**
     * Keyed by the raw account string, not the encoded one, and guarded by synchronizing on the
     * map itself because VerifyTimer.onTick reads and removes entries from the timer's thread.
     */
    private HashMap<String, CooldownEntry> cooldowns = new HashMap<>();
    /**
     * Created lazily on the first verification-code request and reused afterwards; it is only
     * started after a successful request.
     */
    private VerifyTimer verifyTimer = null;
    private FetchTask.ChainedFuture getVerifyCodeTask = null;
    private FetchTask.ChainedFuture checkVerifyCodeTask = null;
    private FetchTask.ChainedFuture checkAccountTask = null;
    private FetchTask.ChainedFuture registerTask = null;
    /**
     * May stay null; every notification checks for null first.
     */
    private OnXmVerifyCodeTimeLimitListener verifyCodeTimeListener;

    /**
     * Package-private; the SysBase constructor fills mApi, mSys and mLogger before any method here
     * can run.
     */
    AccountManager() {

    }

    @Override
    public void setOnVerifyCodeTimeLimitListener(@NonNull OnXmVerifyCodeTimeLimitListener listener) {
        this.verifyCodeTimeListener = listener;
    }

    @Override
    public boolean xmCheckAccountExist(@NonNull final String account, @NonNull final OnXmListener<Boolean> listener) {
        if (checkAccountTask != null && !checkAccountTask.isDone()) {
            // The first value differs per operation (119 here, 115 to 120 across the class) while
            // 500001 is shared by every busy rejection; the listener is called synchronously and
            // false is returned.
            listener.onErr(new XmErrInfo(119L, 500001L, "task already running"));
            return false;
        }
        checkAccountTask = FetchTask.submit(new Runnable() {

            @Override
            public void run() {
                TraceLog.trace("xmCheckAccountExist thread");
                // A null Boolean means the native call failed, and the details come from
                // mSys.xmGetErrInfo(); true and false are both successes carrying the answer.
                Boolean result = mApi.native_xmCheckAccountExist(StringCodec.encode(account));
                if (result == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else if (result) {
                    listener.onSuc(true);
                } else {
                    listener.onSuc(false);
                }
                mLogger.log("xmCheckAccountExist typeid: " + AppConfig.appTypeId + " username: " + StringCodec.encode(account));
                // Clearing the field only after the listener has run lets the next
                // xmCheckAccountExist call pass the guard.
                checkAccountTask = null;
            }

        });
        return true;
    }

    @Override
    public boolean xmCheckVerifyCode(@NonNull final String account, @NonNull final String verifycode, @NonNull final OnCheckVerifyCodeListener listener) {
        if (checkVerifyCodeTask != null && !checkVerifyCodeTask.isDone()) {
            listener.onErr(new XmErrInfo(118L, 500001L, "task already running"));
            return false;
        }
        checkVerifyCodeTask = FetchTask.submit(new Runnable() {

            @Override
            public void run() {
                TraceLog.trace("xmCheckVerifyCode thread");
                // Result mapping: null is a failure, 0 success, 1 code not found, 2 code wrong.
                Integer result = mApi.native_xmCheckVerifyCode(StringCodec.encode(account), verifycode);
                if (result == null) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else if (result == 0) {
                    listener.onSuc();
                } else if (result == 1) {
                    listener.onCodeNotExist();
                } else if (result == 2) {
                    listener.onCodeNotCorrect();
                }
                mLogger.log("xmCheckVerifyCode typeid: " + AppConfig.appTypeId + " username: " + StringCodec.encode(account));
                // Reset after the callbacks so a new check can start.
                checkVerifyCodeTask = null;
            }

        });
        return true;
    }

    @Override
    public boolean xmGetVerifycode(@NonNull final String account, @NonNull final OnXmSimpleListener listener) {
        if (getVerifyCodeTask != null && !getVerifyCodeTask.isDone()) {
            listener.onErr(new XmErrInfo(117L, 500001L, "task already running"));
            return false;
        }
        CooldownEntry entry;
        synchronized (cooldowns) {
            entry = cooldowns.get(account);
        }
        // Any entry with time left blocks the request, including an inactive one inserted by a
        // request that is still in flight, so two quick calls for the same account cannot both
        // reach the server.
        if (entry != null && entry.remaining > 0) {
            listener.onErr(new XmErrInfo(117L, 500006L, "get verifycode limit in 90 sec every account"));
            return false;
        }
        if (verifyTimer == null) {
            verifyTimer = new VerifyTimer();
        }
        synchronized (cooldowns) {
            // The entry is inserted inactive with 90 seconds before the task is submitted; onTick
            // skips inactive entries, so the countdown does not start until the server accepts the
            // request.
            cooldowns.put(account, new CooldownEntry(90, false));
        }
        getVerifyCodeTask = FetchTask.submit(new Runnable() {

            @Override
            public void run() {
                TraceLog.trace("xmGetVerifycode thread");
                String username = StringCodec.encode(account);
                // The native call receives the encoded account, the encoded language and the app
                // type id.
                if (!mApi.native_xmGetVerifyCode(username, StringCodec.encode(AppConfig.language), AppConfig.appTypeId)) {
                    synchronized (cooldowns) {
                        // On failure the entry is removed so the account may retry at once; the
                        // timer is stopped when no other account is still cooling down.
                        cooldowns.remove(account);
                        if (cooldowns.isEmpty()) {
                            verifyTimer.stop();
                        }
                    }
                    // The error is reported only after the cooldown cleanup, so a retry from
                    // inside the callback is not blocked.
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    listener.onSuc();
                    int remaining;
                    // Once the entry is active, it drops by one immediately, so the listener sees 89
                    // right away. After that it drops by one every 1000 ms and reaches 0 after
                    // about 90 seconds.
                    synchronized (cooldowns) {
                        CooldownEntry entry = cooldowns.get(account);
                        // Flipping active under the map lock makes the entry visible to the next
                        // onTick, which then decrements it.
                        entry.setActive(true);
                        entry.remaining--;
                        remaining = entry.remaining;
                    }
                    if (verifyCodeTimeListener != null) {
                        verifyCodeTimeListener.onTimeChange(account, remaining);
                    }
                    // Started again on each successful request; its ticks drive
                    // VerifyTimer.onTick.
                    verifyTimer.start(1000L, true);
                }
                mLogger.log("xmGetVerifycode typeid: " + AppConfig.appTypeId + " username: " + StringCodec.encode(account));
                getVerifyCodeTask = null;
            }

        });
        return true;
    }

    @Override
    public boolean xmRegisterAccount(@NonNull final String account, @NonNull final String verifycode, @NonNull final String password, @NonNull final OnXmSimpleListener listener) {
        if (registerTask != null && !registerTask.isDone()) {
            listener.onErr(new XmErrInfo(120L, 500001L, "task already running"));
            return false;
        }
        registerTask = FetchTask.submit(new Runnable() {

            @Override
            public void run() {
                TraceLog.trace("xmRegisterAccount thread");
                // The account is encoded while the verification code and password are passed as
                // given.
                if (!mApi.native_xmRegisterAccount(StringCodec.encode(account), verifycode, password, 1)) {
                    // Logs the error info before passing the same info to the listener.
                    LogUtil.i("xmCheckAccountExist mSys.xmGetErrInfo(): " + mSys.xmGetErrInfo());
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    mLogger.log("xmRegisterAccount typeid: " + AppConfig.appTypeId + " username: " + StringCodec.encode(account));
                    listener.onSuc();
                }
                // Cleared on both paths so a later registration can start.
                registerTask = null;
            }

        });
        return true;
    }

    @Override
    public boolean xmResetPswByOldPsw(@NonNull final String account, @NonNull final String oldPsw, @NonNull final String newPsw, @NonNull final OnXmSimpleListener listener) {
        if (resetOldPswTask != null && !resetOldPswTask.isDone()) {
            listener.onErr(new XmErrInfo(115L, 500001L, "task already running"));
            return false;
        }
        resetOldPswTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.trace("xmResetPswByOldPsw thread");
                // Success and failure are signalled by the boolean; failure details come from
                // mSys.
                if (!mApi.native_xmResetPswByPsw(StringCodec.encode(account), oldPsw, newPsw)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    mLogger.log("xmResetPswByOldPsw typeid: " + AppConfig.appTypeId + " username: " + StringCodec.encode(account));
                    listener.onSuc();
                }
                // Reset after the listener runs, which unblocks the next reset call.
                resetOldPswTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmResetPswByVerifycode(@NonNull final String account, @NonNull final String verifycode, @NonNull final String newPsw, @NonNull final OnXmSimpleListener listener) {
        if (resetVerifyCodeTask != null && !resetVerifyCodeTask.isDone()) {
            listener.onErr(new XmErrInfo(116L, 500001L, "task already running"));
            return false;
        }
        resetVerifyCodeTask = FetchTask.submit(new Runnable() {

            @Override
            public void run() {
                TraceLog.trace("xmResetPswByVerifycode thread");
                // Uses the code from xmGetVerifycode; the cooldown map is not touched here.
                if (!mApi.native_xmResetPswByVerifyCode(StringCodec.encode(account), verifycode, newPsw)) {
                    listener.onErr(mSys.xmGetErrInfo());
                } else {
                    mLogger.log("xmResetPswByVerifycode typeid: " + AppConfig.appTypeId + " username: " + StringCodec.encode(account));
                    listener.onSuc();
                }
                // Reset on both paths, like the other tasks.
                resetVerifyCodeTask = null;
            }

        });
        return true;
    }

    /**
     * This synchronous variant runs the native call on the caller's thread and has no running-task
     * guard. A failed native call (null) returns -1.
     */
    @Override
    public int xmCheckVerifyCode(@NonNull String account, @NonNull String verifycode) {
        // Logs the login country and server code from the registry before the call.
        Logger.log("XmAccountManager", "xmCheckVerifyCode countryCode:" + SdkRegistry.getInstance().xmGetUserLoginCountry() + ",serverCode:" + SdkRegistry.getInstance().xmGetServerCode());
        Integer result = mApi.native_xmCheckVerifyCode(StringCodec.encode(account), verifycode);
        return result == null ? -1 : result;
    }

    /**
     * One cooldown per account: remaining counts seconds down from 90, and active stays false
     * until the server has accepted the code request. Both fields are changed while the cooldowns
     * lock is held.
     */
    private class CooldownEntry {
        public Integer remaining;
        public boolean active;

        CooldownEntry(int time, boolean active) {
            remaining = time;
            this.active = active;
        }

        synchronized void setActive(boolean active) {
            this.active = active;
        }

    }

    /**
     * Periodic timer that decrements every active cooldown by one per tick, removes entries that
     * reach zero and stops itself once the map is empty.
     */
    private class VerifyTimer extends CountdownTimer {

        private VerifyTimer() {
            super(false, "AccountManagerVerifyTimer");
        }

        @Override
        public void onTick() {
            synchronized (cooldowns) {
                // An explicit iterator is used so expired entries can be removed with
                // iter.remove() during the loop without a ConcurrentModificationException.
                for (Iterator iter = cooldowns.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    CooldownEntry temp = cooldowns.get(key);
                    // Inactive entries belong to requests still waiting for the server and keep
                    // their full 90.
                    if (!temp.active) {
                        continue;
                    }
                    temp.remaining--;
                    // Example: an entry at 1 drops to 0 and is removed, and the listener still
                    // receives 0 for that account, which marks the end of its cooldown.
                    if (temp.remaining <= 0) {
                        iter.remove();
                    }
                    if (verifyCodeTimeListener != null) {
                        verifyCodeTimeListener.onTimeChange(key, temp.remaining);
                    }
                }
            }
            // When the last cooldown has expired the timer stops; the next successful request
            // starts it again.
            if (cooldowns.size() == 0) {
                stop();
            }
        }
    }
}
