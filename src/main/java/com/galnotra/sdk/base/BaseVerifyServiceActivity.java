package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;

/**
 * Base of the verification screens that VerifyLauncher starts. It reads the launch extras, and
 * tells the game of a verification result by broadcast type 33.
 */
public class BaseVerifyServiceActivity extends BaseActivity {
    public String serverType;
    public String notifyUrl;
    public String flag;
    public String verifyAccount;
    public int verifyType;
    /**
     * Set when the screen itself must send the verification code after the captcha; VerifyLauncher
     * never asks for that.
     */
    public boolean needSendCode;
    /**
     * For face verification: the mode that the server chose, the scene (the caller's context) and
     * the extra (the notify url) that go back with the verification.
     */
    public String faceIdMode = "";
    public String verifyScene;
    public String verifyExtra;
    public boolean verifying;
    /**
     * Started for an outside verification (the game's verify service): the result goes to the
     * game by broadcast type 33, not to a screen of the SDK.
     */
    public boolean outside;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        serverType = intent.getStringExtra("serviceType");
        notifyUrl = intent.getStringExtra("notifyUrl");
        flag = intent.getStringExtra("flag");
        verifyScene = intent.getStringExtra("context");
        verifyExtra = notifyUrl;
        outside = intent.getBooleanExtra("outside", false);
    }

    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    public void onVerifyResult(Activity activity, boolean success, String token, String message, int errorCode) {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(activity));
        intent.putExtra("type", 33);
        intent.putExtra("success", success);
        intent.putExtra("token", token);
        intent.putExtra("notify_result", message);
        intent.putExtra("flag", flag);
        intent.putExtra("error_code", errorCode);
        SdkContext.getInstance().sendIntent(intent);
    }

    /**
     * Closes the screen; a cancelled verification is also reported as failed.
     */
    public void finishVerify(Activity activity, boolean cancelled) {
        if (cancelled) {
            onVerifyResult(activity, false, null, null, -1001);
        }
        activity.finish();
    }
}
