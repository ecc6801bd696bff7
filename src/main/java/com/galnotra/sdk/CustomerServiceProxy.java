package com.galnotra.sdk;

import android.content.Context;

import java.util.Locale;

/**
 * Base of a customer service platform that LilithSDK loads by name after login.
 */
public abstract class CustomerServiceProxy implements CustomerServiceInterface {
    public AbstractLilithSDK caller;
    public int orientation;
    public Locale locale;

    public void setCaller(AbstractLilithSDK caller) {
        this.caller = caller;
    }

    public AbstractLilithSDK getLilithSDK() {
        return caller;
    }

    public void init(Context context) {
        initService(context);
    }

    public void destroy() {
        releaseService();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public abstract void initService(Context context);

    public abstract void releaseService();
}
