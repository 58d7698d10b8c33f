/*
 * Shows a forced re-login dialog when the management connection times out, and dismisses it once
 * either connection reports it is back. onCreate registers an event-bus subscriber and two
 * connection-state listeners, and onDestroy or the dialog's confirm button removes them again. A
 * timeout event reaches displayForceReloginDialog only for a non-local account that is still
 * disconnected. The one dialog instance is kept in a field and looked up by the tag "showRelogin",
 * so repeated timeouts reuse or re-show it rather than stacking new dialogs.
 */
package com.pelrelio.activity.main;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.PWDialogFragment;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sysInterface.OnXm4gMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bus.EventBus;
import bus.EventSubscriber;
import event.MgrConnectEvent;
import logging.Logger;

public class MgrConnectFocusActivity extends BaseActivity {
    /**
     * Serializes calls to displayForceReloginDialog, so the tag lookup and the add cannot
     * interleave and add two dialogs.
     */
    private final Object dialogLock = new Object();
    /**
     * Created lazily and never reset to null, so after a dismissal a later timeout adds this same
     * instance again.
     */
    private PWDialogFragment reloginDialog;
    /**
     * Keeps registration and removal idempotent, since the confirm click and onDestroy can both
     * unregister.
     */
    private boolean listenersRegistered = false;
    private EventSubscriber mgrConnectEventSubscriber = new EventSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(MgrConnectEvent mgrconnectevent) {
            XmAccount xmaccount = MgrConnectFocusActivity.this.xmSystem.xmGetCurAccount();
            Objects.toString(xmaccount);
            // Local accounts never lead to the dialog, whatever the event says.
            if(xmaccount == null || !xmaccount.isLocal())
            {
                Object aobj1[] = new Object[2];
                boolean flag = MgrConnectFocusActivity.this.xmSystem.isXmMgrConnected();
                aobj1[0] = Boolean.valueOf(flag);
                aobj1[1] = mgrconnectevent.getAction();
                Logger.logWarnFormat("PwLog", "mMgrConnectReceiver onReceive pelrelioSystem.isXmMgrConnected(): %b, intentAction:%s", aobj1);
                // Both conditions are needed, so a timeout event that arrives after the connection
                // has come back shows nothing.
                if(mgrconnectevent.getAction().equals("com.pelrelio.mgr.connect.outtime") && !flag)
                    displayForceReloginDialog();
            }
        }
    };
    private OnXmMgrConnectStateChangeListener mgrConnectStateListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean flag) {
            // Only a reconnect (true) acts here; a disconnect is ignored because showing the
            // dialog is left to the timeout event.
            if(flag)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(reloginDialog != null)
                        {
                            Logger.logInfo("OnXmMgrConnectStateChangeListener forceReloginDialog dismiss");
                            reloginDialog.dismissAllowingStateLoss();
                        }
                    }
                });
        }
    };
    private OnXm4gMgrConnectStateChangeListener mgr4gConnectStateListener = new OnXm4gMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean flag) {
            // Same reconnect handling as the listener above, for the 4G connection.
            if(flag)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(reloginDialog != null)
                        {
                            Logger.logInfo("OnXm4gMgrConnectStateChangeListener forceReloginDialog dismiss");
                            reloginDialog.dismissAllowingStateLoss();
                        }
                    }
                });
        }
    };

    private void displayForceReloginDialog() {
        synchronized (dialogLock) {
            FragmentManager fragmentmanager = getSupportFragmentManager();
            PWDialogFragment pwdialogfragment = (PWDialogFragment) fragmentmanager.findFragmentByTag("showRelogin");
            // No fragment under the tag means the dialog is not attached, so it is created if
            // needed and then added.
            if (pwdialogfragment == null) {
                if (reloginDialog == null) {
                    reloginDialog = PWDialogFragment.newInstance(false);
                    // Cancelable, so the user can close it without logging out.
                    reloginDialog.setCancelable(true);
                    reloginDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MgrConnectFocusActivity.this.putBooleanPref("NeedReLogin", true);
                            // Listeners are removed before both logouts, so no timeout event or
                            // state change reaches this activity while they run.
                            MgrConnectFocusActivity.this.unregisterMgrListeners();
                            MgrConnectFocusActivity.this.xmSystem.xmLogout();
                            MgrConnectFocusActivity.this.xmSystem.xmIotLogout();
                        }
                    });
                }
                Logger.logInfo("displayForceReloginDialog for fragment null");
                FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
                fragmenttransaction.add(reloginDialog, "showRelogin");
                // Added at once, so a second call finds it by tag; allowing state loss lets the
                // dialog be added even after the activity state is saved, where commit would throw.
                fragmenttransaction.commitNowAllowingStateLoss();
            } else {
                // A dialog that is already attached is shown again only if hidden; a visible one
                // is left alone.
                boolean flag = pwdialogfragment.isHidden();
                Logger.logDebugFormat("displayForceReloginDialog for fragment not null, fragment hiden: %b", Boolean.valueOf(flag));
                if (flag) {
                    FragmentTransaction fragmenttransaction1 = fragmentmanager.beginTransaction();
                    fragmenttransaction1.show(pwdialogfragment);
                    fragmenttransaction1.commitAllowingStateLoss();
                }
            }
        }
    }

    private void registerMgrListeners() {
        // Registering twice would deliver each event and state change twice.
        if (!listenersRegistered) {
            IntentFilter intentfilter = new IntentFilter("com.pelrelio.4gmgr.connect.outtime");
            EventBus.getDefault().register(mgrConnectEventSubscriber);
            xmSystem.registerOnMgrConnectChangeListener(mgrConnectStateListener);
            xmSystem.registerOn4gMgrConnectChangeListener(mgr4gConnectStateListener);
            listenersRegistered = true;
        }
    }

    private void unregisterMgrListeners() {
        if (listenersRegistered) {
            EventBus.getDefault().unregister(mgrConnectEventSubscriber);
            xmSystem.unregisterOnMgrConnectChangeListener(mgrConnectStateListener);
            xmSystem.unregisterOn4gMgrConnectChangeListener(mgr4gConnectStateListener);
            listenersRegistered = false;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered at creation so that timeouts are caught for the whole life of the activity.
        registerMgrListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with onCreate; if the confirm click already unregistered, the flag makes this a
        // no-op.
        unregisterMgrListeners();
    }
}
