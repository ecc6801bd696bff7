package com.galnotra.sdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

/**
 * Base of a customer service platform that LilithSDK loads by name after login.
 */
public abstract class CustomerServiceProxy implements CustomerServiceInterface {
    public AbstractLilithSDK caller;
    public int orientation;
    public Locale locale;
    /** The game's info last handed to the platform, for a conversation that has none of its own. */
    public Bundle gameInfoBundle;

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
