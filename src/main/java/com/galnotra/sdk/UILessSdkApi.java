/*
 * Every method takes the Activity the screen is launched from. Payment has two overloads, which
 * differ only in the currency argument.
 */
package com.galnotra.sdk;

import android.app.Activity;

/**
 * The calls of the UI-less facade that open its own screens.
 */
public interface UILessSdkApi {

    void startLogin(Activity activity);

    void startPhoneVerify(Activity activity);

    void startPay(Activity activity, int value, String name, String desc, String context);

    void startPay(Activity activity, int value, String name, String desc, String context, String currency);

    void startBindAccount(Activity activity);

    void startSwitchAccount(Activity activity);

    void startIdCertification(Activity activity);

    void switchOrLinkAccount(Activity activity);
}
