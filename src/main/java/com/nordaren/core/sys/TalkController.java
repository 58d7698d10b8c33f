/*
 * Opens and closes a two-way talk session on the device identified by code, moving through the
 * states NoOpen, Opening, Opened and Closing. xmBeginTalk marks Opening and, on a FetchTask
 * thread, opens the native talk and the recorder. If that works, it sets Opened and starts
 * TalkSender, which sends recorded data while the state stays Opened. xmEndTalk waits on the
 * condition while the begin task is still Opening, then closes the recorder and native talk and
 * returns to NoOpen. The closing flag keeps two end tasks from overlapping, and talkSemaphore lets
 * the end task wait briefly for the sender loop to finish.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;

import audio.TalkAudioRecorder;
import app.task.FetchTask;
import trace.TraceLog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkController extends CodedSysBase implements IXmTalkManager {

    /**
     * Guarded by stateLock. It is read through getCurState and written only through setState.
     */
    private IXmTalkManager.TalkState talkState = TalkState.NoOpen;
    private Object stateLock = new Object();
    private OnXmTalkVolumListener volumeListener;

    /**
     * lock and condition let an end request made while still Opening wait until the begin task has
     * left Opening.
     */
    private Lock lock = new ReentrantLock(false);
    private Condition condition = lock.newCondition();
    /**
     * Has one permit. TalkSender holds it for its whole send loop, and the end task takes it to
     * wait until that loop has ended.
     */
    private Semaphore talkSemaphore = new Semaphore(1);

    private TalkSender talkSender = new TalkSender();

    /**
     * Set under stateLock by xmEndTalk and cleared when its task finishes. It is volatile so later
     * calls see the clear made on the worker thread.
     */
    private volatile boolean closing = false;

    private void setState(IXmTalkManager.TalkState state) {
        synchronized (stateLock) {
            talkState = state;
        }
    }

    /**
     * Wakes any end task waiting for the state to leave Opening. Every path out of Opening
     * signals, either through this method or inline.
     */
    private void signalStateChange() {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private TalkAudioRecorder talkAudio = new TalkAudioRecorder();

    TalkController(int code) {
        super(code);
    }

    @Override
    public IXmTalkManager.TalkState getCurState() {
        synchronized (stateLock) {
            return talkState;
        }
    }

    @Override
    public boolean xmBeginTalk(final OnXmBeginTalkListener beginListener, OnXmTalkVolumListener volumeListener) {
        // Without Ctrl_Talk permission, the listener gets onOpenTalkErr and the method returns
        // false; this is the only false result.
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, code)) {
            if (beginListener != null)
                beginListener.onOpenTalkErr(new XmErrInfo(123L, 40002L, ""));
            return false;
        }

        // The volume listener is stored before the state check. So even a call answered with
        // onAlreadyTalking replaces the listener that TalkSender reports to.
        this.volumeListener = volumeListener;

        // Any state other than NoOpen counts as already talking. The call returns true without
        // opening again.
        if (getCurState() == IXmTalkManager.TalkState.Closing || getCurState() == IXmTalkManager.TalkState.Opening || getCurState() == IXmTalkManager.TalkState.Opened) {
            if (beginListener != null)
                beginListener.onAlreadyTalking();
            return true;
        } else {
            // Opening is set before the task is submitted. An xmEndTalk that comes in between
            // therefore waits instead of seeing NoOpen.
            setState(IXmTalkManager.TalkState.Opening);
            FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    TraceLog.trace("xmBeginTalk thread");
                    // If the native open fails, the listener gets the error, the state goes back
                    // to NoOpen and any waiting end task is woken.
                    if (!mApi.native_xmCtrlTalk(code, true)) {
                        if (beginListener != null) {
                            beginListener.onOpenTalkErr(mSys.xmGetErrInfo());
                        }
                        setState(IXmTalkManager.TalkState.NoOpen);
                        signalStateChange();
                        return;
                    } else {
                            talkAudio.startRecord();
                            // -2: no permission to record
                            if (talkAudio.getRecordState() == -2) {
                                // Nothing can be recorded, so the native talk opened just above is
                                // closed again.
                                mApi.native_xmCtrlTalk(code, false);
                                if (beginListener != null)
                                    beginListener.onNoRecordPermission();
                                setState(IXmTalkManager.TalkState.NoOpen);
                                signalStateChange();
                                return;
                            }
                            // Opened is set before signalling, so a waiting end task sees Opened
                            // when it wakes and goes on to close.
                            setState(IXmTalkManager.TalkState.Opened);

                            lock.lock();
                            try {
                                condition.signalAll();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            lock.unlock();

                            // A new sender is submitted only when none is running; TalkSender sets
                            // running itself.
                            if(!talkSender.running) {
                                FetchTask.submit(talkSender);
                            }

                            if (beginListener != null)
                                beginListener.onSuc();
                    }

                }
            });
        }

        return true;
    }

    @Override
    public boolean xmEndTalk(final OnXmEndTalkListener endListener) {
        // Uses the same permission check as xmBeginTalk, with the error sent to onCloseTalkErr.
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, code)) {
            if (endListener != null)
                endListener.onCloseTalkErr(new XmErrInfo(123L, 40002L, ""));
            return false;
        }

        // Closing and NoOpen are answered at once, without a task.
        if (getCurState() == IXmTalkManager.TalkState.Closing) {
            if (endListener != null) {
                endListener.onTalkClosing();
            }
            return true;
        } else if (getCurState() == IXmTalkManager.TalkState.NoOpen) {
            if (endListener != null) {
                endListener.onAlreadyClosed();
            }
            return true;
        }

        // closing is checked and set under stateLock. Of two end requests, the second gets
        // onTalkClosing until the first task finishes.
        synchronized (stateLock) {
            if(closing) {
                if (endListener != null) {
                    endListener.onTalkClosing();
                }
                return true;
            }
            closing = true;
        }

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.trace("xmEndTalk thread");
                // While begin is still Opening, the task waits on the condition. await releases
                // the lock, so the begin task can signal.
                if (getCurState() == IXmTalkManager.TalkState.Opening) {
                    lock.lock();
                    try {
                        while (getCurState() == IXmTalkManager.TalkState.Opening) {
                            condition.await();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    lock.unlock();
                }

                // Only Opened leads to a close. If begin failed and the state went back to NoOpen,
                // only a log line is written and the listener is not called.
                if (getCurState() == IXmTalkManager.TalkState.Opened) {
                    // Closing is set first, so TalkSender's loop condition fails and it stops
                    // sending.
                    setState(IXmTalkManager.TalkState.Closing);
                    talkAudio.stopRecord();
                    talkAudio.release();

                    boolean ret = mApi.native_xmCtrlTalk(code, false);

                    boolean sl = false;
                    try {
                        // Waits up to 100 ms for TalkSender to release the permit at the end of
                        // its loop. The permit is handed straight back because it only serves as a
                        // wait; after the timeout the close goes on anyway.
                        sl = talkSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(sl){
                        talkSemaphore.release();
                    }

                    // onSuc is called only when the native close succeeded. On a failed close the
                    // listener gets onCloseTalkErr.
                    if (ret && endListener != null) {
                        endListener.onSuc();
                    }
                    if (!ret) {
                        if (endListener != null) {
                            mLogger.log("@End talk,onCloseTalkErr err");
                            endListener.onCloseTalkErr(mSys.xmGetErrInfo());
                        }
                    }

                    // The state returns to NoOpen even when the native close failed.
                    setState(IXmTalkManager.TalkState.NoOpen);
                } else {
                    mLogger.log("@End talk,Condition err");
                }

                // Cleared on every path of the task, so a later end request can run.
                closing = false;
            }
        });

        return true;
    }

    private class TalkSender implements Runnable {

        /**
         * Plain field read from the thread that calls xmBeginTalk. It is true only while run is
         * executing.
         */
        private boolean running = false;

        @Override
        public synchronized void run() {
            TraceLog.trace("TalkRunnable thread");

            running = true;

            try {
                talkSemaphore.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The loop ends as soon as the state leaves Opened, for example when xmEndTalk sets
            // Closing.
            while (getCurState() == TalkState.Opened) {
                byte[] data = talkAudio.readData();
                // Only non-null reads are sent and followed by a volume report. The loop sleeps 25
                // ms after each read either way, which allows at most about 40 reads a second.
                if (null != data) {
                    mApi.native_xmSendTalkData(code, data, data.length);
                    volumeListener.onVolumeChange(talkAudio.getVolume());
                }

                try {
                    Thread.sleep(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Releasing the permit lets the end task's tryAcquire succeed.
                talkSemaphore.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            running = false;
        }
    }
}
