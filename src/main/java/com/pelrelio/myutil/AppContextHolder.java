package com.pelrelio.myutil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pelrelio.base.PelrelioApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The application context for code that has none at hand, and the stack of open screens
 * (BaseActivity adds itself in onCreate and removes itself in onDestroy).
 */
public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private final List<Activity> activities = new ArrayList<>();
    private Application app;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    /** The application: the running PelrelioApplication, else that of the first screen opened. */
    public synchronized Application getApp() {
        if (app == null) {
            app = PelrelioApplication.getInstance();
        }
        return app;
    }

    public Application getApplication() {
        return getApp();
    }

    public Context getContext() {
        Application application = getApp();
        return application == null ? null : application.getApplicationContext();
    }

    public Context getAppContext() {
        return getContext();
    }

    public synchronized void addActivity(Activity activity) {
        if (app == null && PelrelioApplication.getInstance() == null) {
            app = activity.getApplication();
        }
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The screen opened last and not yet destroyed, or null. */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    /**
     * Finishes every screen above the newest one of the given class, which so comes to the top.
     * Without such a screen nothing is finished.
     */
    public synchronized void backToActivity(Class<? extends Activity> cls) {
        int target = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                target = i;
                break;
            }
        }
        if (target < 0) {
            return;
        }
        for (int i = activities.size() - 1; i > target; i--) {
            activities.get(i).finish();
        }
    }

    public void returnToActivity(Class<? extends Activity> cls) {
        backToActivity(cls);
    }
}
