package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;

/**
 * Where the UI-less login starts: the auto-login screen, as the game's login gate (from 6), so
 * that a guest or unidentified account is sent on to bind or identify.
 */
public class LoginActivityListener implements ActivityListener {

    @Override
    public void onActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessDomesticAutoLoginActivity.class);
        intent.putExtra("from", 6);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
