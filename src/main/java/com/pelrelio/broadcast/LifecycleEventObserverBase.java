/*
 * Base observer that turns AndroidX lifecycle events into per-event hook methods; subclasses
 * override only the hooks they need, since all default to doing nothing. onStateChanged builds a
 * label from the owner's simple class name and hash. It logs events for owners whose simple name
 * starts with "Fragment", then calls the hook matching the event.
 */
package com.pelrelio.broadcast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import logging.Logger;

public abstract class LifecycleEventObserverBase implements LifecycleEventObserver{

    public void onCreated(){}
    public void onStarted(){}
    public void onResumed(){}
    public void onPaused(){}
    public void onStopped(){}
    public void onDestroyed(){}
    public void onAnyEvent(){}

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // The hex hash tells two live instances of one class apart in the logs; labels read as
        // SimpleName@0x followed by the hash.
        String srcHash = "@0x" + Integer.toHexString(source.hashCode());
        String simpleName = source.getClass().getSimpleName();

        String sourceName = simpleName + srcHash;
        // The test runs on the simple class name, so FragmentHome is logged while HomeFragment is
        // not; other owners, such as activities, only get their hooks.
        boolean isFragment = sourceName.startsWith("Fragment");

        switch (event){
            case ON_CREATE:
                if(isFragment)
                    Logger.info("[Lifecycle]%s:onCreated", sourceName);
                onCreated();
                break;
            case ON_START:
                if(isFragment)
                    Logger.info("[Lifecycle]%s:onStarted", sourceName);
                onStarted();
                break;
            case ON_RESUME:
                if(isFragment)
                    Logger.info("[Lifecycle]%s:onResumed", sourceName);
                onResumed();
                break;
            case ON_PAUSE:
                if(isFragment)
                    Logger.info("[Lifecycle]%s:onPaused", sourceName);
                onPaused();
                break;
            case ON_STOP:
                if(isFragment)
                    Logger.info("[Lifecycle]%s:onStopped", sourceName);
                onStopped();
                break;
            case ON_DESTROY:
                if(isFragment)
                    Logger.info("[Lifecycle]%s:onDestroyed", sourceName);
                onDestroyed();
                break;
            // ON_ANY calls onAnyEvent and then reaches the default break, without logging.
            case ON_ANY:
                onAnyEvent();
            default:
                break;
        }
    }
}
