/*
 * A home-screen widget provider whose lifecycle callbacks only write log lines. onUpdate builds
 * one RemoteViews from the widget layout and attaches a broadcast to its button; the broadcast
 * targets this provider with the action "ACTION_00". onReceive only forwards to the base class, so
 * that click broadcast gets no extra handling in this class.
 */
package com.pelrelio.activity.iot;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.pelrelio.R;

import logging.Logger;

public class IotSwitchWidget extends AppWidgetProvider {
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Logger.log("12345", "IotSwitchWidget onAppWidgetOptionsChanged");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger.log("12345", "IotSwitchWidget onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        Logger.log("12345", "IotSwitchWidget onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        Logger.log("12345", "IotSwitchWidget onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Logger.log("12345", "IotSwitchWidget onRestored");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, IotSwitchWidget.class);
        intent.setAction("ACTION_00");
        // Request code 0 with the same intent yields a single shared PendingIntent, and mutability
        // must be declared for targets on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.iot_widget);
        rv.setOnClickPendingIntent(R.id.vWidgetButton, pendingIntent);
        // The same views are applied to every widget id in the update.
        appWidgetManager.updateAppWidget(appWidgetIds, rv);
    }
}
