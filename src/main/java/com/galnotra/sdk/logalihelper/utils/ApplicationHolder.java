/*
 * Lazily creates the single shared ApplicationHolder with double-checked locking on the class, and
 * the volatile field lets other threads see the finished instance.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.app.Application;

public class ApplicationHolder extends Holder<Application> {

    private static volatile ApplicationHolder sInstance = null;

    public static ApplicationHolder getInstance() {
        if (sInstance == null){
            synchronized (ApplicationHolder.class){
                if (sInstance==null)
                    sInstance = new ApplicationHolder();
            }
        }
        return sInstance;
    }

    private ApplicationHolder() {
    }
}
