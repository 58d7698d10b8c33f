/*
 * Callback with one no-argument method, run when some piece of work finishes.
 */
package com.pelrelio.activity.main;

public interface CompletionCallback {
    void onComplete();
}
