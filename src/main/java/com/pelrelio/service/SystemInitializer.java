package com.pelrelio.service;

import android.content.Context;
import android.content.Intent;

import com.pelrelio.base.PelrelioApplication;

/**
 * Starts the SDK's initialisation from anywhere in the app: it starts XmInitMsgService, which
 * initialises the SDK with the phone's country unless it is already initialised or starting.
 */
public final class SystemInitializer {
    private static final SystemInitializer INSTANCE = new SystemInitializer();

    private SystemInitializer() {
    }

    public static SystemInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        Context context = PelrelioApplication.getInstance();
        context.startService(new Intent(context, XmInitMsgService.class));
    }
}
