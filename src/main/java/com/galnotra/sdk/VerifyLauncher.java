/*
 * Starts a verification activity for result and turns the Intent it returns into listener calls.
 * Every startVerify overload goes through startVerifyWithParams, which stores the listener in a
 * shared singleton field, copies nonempty parameters into the Intent and picks the target activity
 * by service type. The host activity must pass its onActivityResult here, and the most recently
 * stored listener then gets either a verification result or a state change.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galnotra.sdk.base.activity.VerifyServiceActivity;

public class VerifyLauncher {
    /**
     * Passed to startActivityForResult and checked again in onActivityResult.
     */
    public static final int REQUEST_CODE = 5050;
    public static final int DEFAULT_CODE = 100;
    public static VerifyLauncher instance;
    /**
     * Overwritten by every start call, so only the listener of the latest launch is notified.
     */
    public VerifyStateListener callback;

    public static VerifyLauncher getInstance() {
        if (instance == null) {
            synchronized (VerifyLauncher.class) {
                if (instance == null) {
                    instance = new VerifyLauncher();
                }
            }
        }

        return instance;
    }

    public void startVerify(Activity auth, Intent intent, VerifyStateListener listener) {
        // Passes isOnlyFaceID true with an empty service type, so this overload always routes the
        // caller's Intent to the face activity.
        this.startVerifyWithParams(auth, intent, true, "", "", "", "", false, listener);
    }

    public void startVerifyWithParams(Activity auth, Intent intent,
                                      boolean isOnlyFaceID,
                                      String serviceType,
                                      String context,
                                      String notifyUrl,
                                      String flag,
                                      boolean isOutsidePage,
                                      VerifyStateListener listener) {

        this.callback = listener;

        if (!TextUtils.isEmpty(serviceType)) {
            intent.putExtra("serviceType", serviceType);
        }

        if (!TextUtils.isEmpty(notifyUrl)) {
            intent.putExtra("notifyUrl", notifyUrl);
        }

        if (!TextUtils.isEmpty(context)) {
            intent.putExtra("context", context);
        }

        if (!TextUtils.isEmpty(flag)) {
            intent.putExtra("flag", flag);
        }

        intent.putExtra("outside", isOutsidePage);

        // serviceType must not be null here. "qq" opens VerifyServiceActivity; "match", "live",
        // "mix", or isOnlyFaceID true loads the face activity; anything else returns without
        // launching, with the listener already stored. For example, "sms" with isOnlyFaceID false
        // launches nothing.
        if (serviceType.equals("qq")) {
            intent.setClass(auth, VerifyServiceActivity.class);
        } else if (!serviceType.equals("match") && !serviceType.equals("live") && !serviceType.equals("mix") && !isOnlyFaceID) {
            return ;
        } else {
            this.setFaceVerifyActivity(auth, intent);
        }

        auth.startActivityForResult(intent, REQUEST_CODE);
    }

    private void setFaceVerifyActivity(Activity auth, Intent intent) {
        try {
            // Looked up by name at run time; if the class is missing, the exception is only
            // printed and the Intent is left without that class.
            Class<?> serviceActivity = Class.forName("com.galnotra.sdk.base.strategy.faceid.VerifyFaceServicerActivity");
            intent.setClass(auth, serviceActivity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Continues when either the request code matches or the result code is 10001, and returns
        // early only when both differ; for example, 5050 with result code 0 continues.
        if (REQUEST_CODE != requestCode && resultCode != 10001) {
            return;
        }

        if (data != null) {
            // A missing verify_state counts as false, which leads to the state-change branch.
            boolean verifyState = data.hasExtra("verify_state") && data.getBooleanExtra("verify_state", false);
            String serviceType = "";
            if (data.hasExtra("server_type")) {
                serviceType = data.getStringExtra("server_type");
            }

            if (!TextUtils.isEmpty(serviceType)) {
                VerifyStateListener listener = this.callback;
                String ticket;
                String context;
                String service_type;
                if (verifyState) {
                    // On success, "qq" reports ticket and randstr under the fixed type "qq", while
                    // "match", "live" and "mix" report the type read from the extra; any other
                    // type reports nothing.
                    if (listener != null && "qq".equals(serviceType)) {
                        ticket = data.getStringExtra("ticket");
                        context = data.getStringExtra("randstr");
                        this.callback.onVerifyResult("qq", ticket, context);
                    } else if (this.callback != null && ("match".equals(serviceType) || "live".equals(serviceType) || "mix".equals(serviceType))) {
                        service_type = data.getStringExtra("server_type");
                        ticket = data.getStringExtra("ticket");
                        context = data.getStringExtra("randstr");
                        this.callback.onVerifyResult(service_type, ticket, context);
                    }
                } else if (listener != null && !TextUtils.isEmpty(serviceType)) {
                    //非校验结果，只作状态回调
                    this.callback.onStateChanged(serviceType);
                }
            }
        }

    }

    /**
     * These overloads create a new Intent and pass isOnlyFaceID false, so only the four known
     * service types launch anything.
     */
    public void startVerify(Activity auth, String serviceType, String context,
                            String notifyUrl, VerifyStateListener listener) {
        this.startVerifyWithParams(auth, new Intent(), false, serviceType, context, notifyUrl, "", false, listener);
    }

    public void startVerify(Activity auth, String serviceType, String context, String notifyUrl,
                            String flag, boolean isOutSideCheck, VerifyStateListener listener) {
        this.startVerifyWithParams(auth, new Intent(), false, serviceType, context, notifyUrl, flag, isOutSideCheck, listener);
    }

    public interface StatusListener {
        void onStatusResult(String serviceType, String ticket, String randstr);

        void onStatus(int status);
    }

    public interface VerifyStateListener {
        void onVerifyResult(String serviceType, String ticket, String randstr);

        void onStateChanged(String serviceType);
    }
}
