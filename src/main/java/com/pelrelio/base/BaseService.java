package com.pelrelio.base;

import android.app.Service;

/**
 * Common base of the app's background services.
 */
public abstract class BaseService extends Service {
}
