/*
 * Searches for a device uuid by a key and key type through the shared SearchController. Each uuid
 * found goes to the BindCallback and to the AddDev module. The work has no send phase. Unlike the
 * other search works, it sets no IPC status callback, so uuids come only from the search listener.
 * Pause and continue toggle the controller's pause flag, and exit stops the search.
 */
package com.nordaren.core.sys;

import android.content.Context;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;

public class KeySearchWork implements Work {

    private String key;
    private String keyType;
    private BindCallback callback;
    private Context context;
    private SearchController controller;
    private IXmSystem system;
    private Logger logger;

    KeySearchWork(String key, String keyType, BindCallback callback, Context context, SearchController controller, IXmSystem system, Logger logger) {

        this.key = key;
        this.keyType = keyType;
        this.callback = callback;
        this.context = context.getApplicationContext();
        this.controller = controller;
        this.system = system;
        this.logger = logger;
    }

    @Override
    public boolean startSendWork() {

        // false means this work has no send step.
        return false;
    }

    @Override
    public boolean startSearchWork() {

        controller.startUuidByKey(key, keyType, new OnXmListener<String>() {
            @Override
            public void onSuc(String uuid) {

            logger.info("@xmStartGetUuidByKEY----searched uuid:{} -----", uuid);

            callback.onUuidFound(uuid);
            ModuleManager.runAction(ModuleType.AddDev, new StringPair("searchedUUID", uuid));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

            }
        });

        // The result of startUuidByKey is not checked, so this returns true whatever the
        // controller does.
        return true;
    }

    @Override
    public boolean continueWork() {

        controller.setPaused(false);

        return true;
    }

    @Override
    public boolean exitSearchWork() {

        // Only the search is stopped. Unlike the other search works, this one does not call
        // closeSearchSocket.
        controller.stopSearch();

        return true;
    }

    @Override
    public boolean exitSendWork() {
        return true;
    }

    @Override
    public boolean pauseWork() {

        controller.setPaused(true);

        return true;
    }
}
