/*
 * Runs a repeating heartbeat for the current user and turns online-limit values in request replies
 * into app broadcasts. onLoginSuccess, onFailure and onShown all go through onStateChanged, which
 * runs at most once per 500 ms, caches the current user and starts the heartbeat when that user
 * exists. Each heartbeat is sent on the timer's thread. requestListener resets or counts failures
 * and may broadcast a prompt that also stops the heartbeat. onCreate must run first to register
 * the listeners, and onDestroy cancels the timer for good.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.util.Log;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 防沉迷管理器
 */
public class AbusePreventionManager extends BaseModule {
    public static final String TAG = "AbusePreventionManager";
    public static final int HEARTBEAT_PERIOD_SECONDS = 60;
    public static final int ABUSE_THRESHOLD = 10;
    public static final long MIN_CALL_INTERVAL_MS = 500L;

    public TimerTask heartbeatTask;
    public User currentUser;

    /**
     * Counts failed request replies, and heartbeats skipped for lack of a user, since the last
     * successful reply; checkUser compares it with ABUSE_THRESHOLD (10).
     */
    public int failureCount = 0;

    public final Timer timer = new Timer();
    /**
     * Set by a login success and cleared nowhere in this class, so onShown restarts the heartbeat
     * only after a login has been seen.
     */
    public boolean busy = false;
    public long lastCheckTime = 0L;

    public final LoginCallback responseListener = new LoginCallback() {
        @Override
        public void onLoginSuccess(int result, Map<String, String> params, JSONObject ext) {
            onStateChanged();
            busy = true;
        }
    };

    public final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onFailure(int type, int state, Map<String, String> values) {
            onStateChanged();
        }
    };

    public final VisibilityListener visibilityListener = new VisibilityListener() {
        @Override
        public void onHidden() {
            cancelHeartbeat();
        }

        @Override
        public void onShown() {
            if (busy) {
                onStateChanged();
            }
        }
    };

    public final RequestCallback requestListener = new RequestCallback(new int[]{42}) {
        @Override
        public void onRequestCallback(boolean success, int what, Map<String, String> params, JSONObject jsonObject) {
            // In audit mode, responses are logged and otherwise ignored.
            if (SdkContext.getInstance().getAudit()) {
                LLog.e(TAG, "SDKRuntime.getInstance().getAudit() = onRequestCallback =" + SdkContext.getInstance().getAudit());
                return;
            }
            // A successful reply clears the failure count. An online_limit of normal, a missing
            // key or an unrecognised value changes nothing; each of the three known values sends
            // its own broadcast type.
            if (success) {
                failureCount = 0;
                if (jsonObject.has("online_limit")) {
                    String response = jsonObject.optString("online_limit", "normal");
                    if (!"normal".equals(response)) {
                        if ("guest_timeout".equals(response)) {
                            promptIdentifyNow();
                            LLog.re(TAG, "GUEST_TIMEOUT response=" + jsonObject.toString());
                        } else if ("children_timeout".equals(response)) {
                            promptAbuseWarningNow();
                            LLog.re(TAG, "CHILDREN_TIMEOUT response=" + jsonObject.toString());
                        } else if ("children_forbidden".equals(response)) {
                            promptTimeLimit();
                            LLog.re(TAG, "CHILDREN_FORBIDDEN_TIME response=" + jsonObject.toString());
                        }
                    }
                }
            } else {
                checkUser(currentUser);
            }
        }
    };

    private void sendAbuseBroadcast(int type, boolean cancelHeartbeat) {
        String action = ActionNames.SessionStorage.getSdkDirName(SdkContext.getInstance().getContext());
        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        SdkContext.getInstance().sendIntent(intent);

        // Every caller passes true, so any prompt stops the heartbeat until a later onStateChanged
        // starts it again.
        if (cancelHeartbeat) {
            cancelHeartbeat();
        }
    }

    /**
     * The count rises before the null check, so failures still add up while no user is known. Both
     * prompts can fire in one call: with the count at 9, a tenth failure for a user who is
     * unidentified and also abuse-prevented sends types 26 and 27.
     */
    private void checkUser(User user) {
        failureCount++;
        if (user == null) {
            return;
        }

        if (!user.userInfo.isIdentified() && failureCount >= ABUSE_THRESHOLD) {
            promptIdentifyNow();
        }
        if (user.userInfo.isAbusePrevented() && failureCount >= ABUSE_THRESHOLD) {
            promptAbuseWarningNow();
        }
    }

    /**
     * Returns true and stores the time only when strictly more than 500 ms have passed since the
     * last true result. With last 1000, now 1400 gives false and keeps 1000; now 1501 gives true
     * and stores 1501; a gap of exactly 500 gives false.
     */
    public boolean isIntervalElapsed() {
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > MIN_CALL_INTERVAL_MS) {
            lastCheckTime = now;
            return true;
        }
        return false;
    }

    private void onStateChanged() {
        if (!isIntervalElapsed()) {
            Log.d(TAG, "onAbusePreventionStateChanged: isTimeEnabled");
            return;
        }
        // The cached user is replaced even with null, and later heartbeats and checkUser use this
        // new value.
        currentUser = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (currentUser != null) {
            startHeartbeat();
        }
    }

    /**
     * The null check keeps only one task scheduled. The first heartbeat runs at once (delay 0),
     * then every 60 000 ms.
     */
    private void startHeartbeat() {
        if (heartbeatTask == null) {
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeatRequest();
                }
            };
            timer.scheduleAtFixedRate(heartbeatTask, 0L, HEARTBEAT_PERIOD_SECONDS * 1000L);
        }
    }

    /**
     * Nulling the field matters because a cancelled TimerTask cannot be scheduled again, so
     * startHeartbeat builds a fresh one.
     */
    private void cancelHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    private void promptIdentifyNow() {
        sendAbuseBroadcast(26, true);
    }

    private void promptAbuseWarningNow() {
        sendAbuseBroadcast(27, true);
    }

    private void promptTimeLimit() {
        sendAbuseBroadcast(28, true);
    }

    private void sendHeartbeatRequest() {
        Map<String, String> params = new HashMap<>();
        SdkContext.getInstance().fillMapParams(params);

        if (currentUser != null) {
            params.put("app_uid", String.valueOf(currentUser.getAppUid()));
            params.put("app_token", currentUser.getAppToken());
            params.put("lang", "0");
            HeartbeatApi heartbeatApi = (HeartbeatApi) SdkContext.getInstance().getHandler(11);
            heartbeatApi.sendHeartbeat(params);
        } else {
            failureCount++;
            LLog.re(TAG, " get current User fail, dont go heart beat");
        }
    }


    @Override
    public void onCreate() {
        SdkContext.getInstance().addListener(visibilityListener);
        SdkContext.getInstance().addListener(responseListener);
        SdkContext.getInstance().addListener(errorListener);
        SdkContext.getInstance().addListener(requestListener);
    }

    @Override
    public void onDestroy() {
        cancelHeartbeat();
        SdkContext.getInstance().removeListener(visibilityListener);
        SdkContext.getInstance().removeListener(responseListener);
        SdkContext.getInstance().removeListener(errorListener);
        SdkContext.getInstance().removeListener(requestListener);
        // A cancelled Timer rejects new tasks, so startHeartbeat after onDestroy would throw
        // IllegalStateException.
        timer.cancel();

    }

}
