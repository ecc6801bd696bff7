/*
 * Keeps the user's VIP flag and gift count current by asking the server every five minutes once a
 * trigger broadcast arrives. Each result is rebroadcast with the count. onCreate registers
 * vipCallback for action 45 and a receiver on the SDK's action. A type-5 broadcast with success
 * true, or a type-37 broadcast, restarts the heartbeat, which calls requestVipStatus at once and
 * then at a fixed rate. vipCallback pushes each result into UserManager and sends a type-36
 * broadcast. onDestroy undoes onCreate and ends the timer.
 */
package com.galnotra.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VipRedPointManager extends BaseModule {
    public static final String TAG = "VipRedPointManager";
    public static final int HEARTBEAT_PERIOD_SEC = 5 * 60;

    /**
     * One timer thread is kept for the manager's whole life and ends in onDestroy. Cancelling a
     * task leaves the thread running.
     */
    public final Timer timer = new Timer();
    /**
     * This is the one active heartbeat, or null when none is scheduled.
     */
    public TimerTask heartbeatTask;
    public VipRedPointReceiver receiver;
    public Context context;

    private void cancelHeartbeat() {
        if (heartbeatTask != null) {
            // TimerTask.cancel stops future runs. A run already in progress still finishes.
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    private void sendRedPointBroadcast(int giftCount) {
        // This is the same action the receiver filters on, so the receiver also gets this
        // broadcast. Type 36 matches no case there, so it is ignored.
        final String action = ActionNames.SessionStorage.getSdkDirName(SdkContext.getInstance().getContext());
        Intent msg = new Intent(action);
        msg.putExtra("type", 36);
        msg.putExtra("count", giftCount);
        SdkContext.getInstance().sendIntent(msg);
    }

    private void applyVipStatus(boolean isVip, int giftCount, String message) {
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);

        SessionHandler handler = new SessionHandler();
        handler.setVip(isVip);
        handler.setGiftCount(giftCount);
        handler.setNotifyText(message);
        userManager.updateVipInfo(handler);
        sendRedPointBroadcast(giftCount);
    }

    private void scheduleHeartbeat() {
        cancelHeartbeat();
        // This is always true right after cancelHeartbeat, so each trigger replaces the old task
        // with a fresh one.
        if (heartbeatTask == null) {
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    requestVipStatus();
                }
            };
            // The delay of 0 makes the first request immediate. After that, 300 s × 1000 = 300000
            // ms between runs. At a fixed rate, runs that were delayed are caught up.
            timer.scheduleAtFixedRate(heartbeatTask, 0, HEARTBEAT_PERIOD_SEC * 1000L);
        }
    }

    public final class VipRedPointReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = ActionNames.SessionStorage.getSdkDirName(context);
            if (action != null && action.equals(intent.getAction())) {
                int type = intent.getIntExtra("type", -1);
                LLog.i(TAG, "onReceive" + type);
                boolean shouldHeartbeat = false;
                switch (type) {
                    case 5:
                        // Type 5 triggers only when the success extra is true. A missing extra
                        // counts as false.
                        shouldHeartbeat = intent.getBooleanExtra("success", false);
                        break;
                    case 37:
                        shouldHeartbeat = true;
                        break;
                }
                if (shouldHeartbeat) {
                    scheduleHeartbeat();
                }
            }
        }
    }

    private void requestVipStatus() {
        Map<String, String> params = new HashMap<>();
        SdkContext.getInstance().fillMapParams(params);
        String message;
        AccountInfo accountInfo = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getAccountInfo();
        // When the account or its credentials are missing, no request is sent. The heartbeat keeps
        // its schedule and tries again next period.
        if (accountInfo == null) {
            message = " get current UserDetail fail, dont go Vip heart beat";
            LLog.re(TAG, message);
            return;
        }
        User user = accountInfo.getUser();
        if (user == null || (accountInfo.getUid() == 0) || TextUtils.isEmpty(accountInfo.getAccessToken())) {
            message = " get current User fail, dont go Vip heart beat";
            LLog.re(TAG, message);
            return;
        }

        params.put("app_uid", "" + user.getAppUid());
        params.put("app_token", user.getAppToken());
        params.put("uid", "" + accountInfo.getUid());
        params.put("access_token", accountInfo.getAccessToken());
        ((HeartbeatApi) SdkContext.getInstance().getHandler(11)).requestVipInfo(params);
    }

    public final RequestCallback vipCallback = new RequestCallback(new int[]{45}) {

        @Override
        public void onResponse(boolean succ, int errno, JSONObject response) {
            // Every failure, including a result other than "success", resets the state to non-VIP
            // with zero gifts and empty text. The "||" skips reading response when succ is false.
            if (!succ || !"success".equals(response.optString("result", ""))) {
                applyVipStatus(false, 0, "");
                LLog.re(TAG, "response -->" + response);
                return;
            }

            int isVipTemp = response.optInt("enabled", 0);
            boolean isVip = isVipTemp == 1;
            int giftCount = response.optInt("gift_count", 0);
            final String message = response.optString("notify_text", "");
            // Gifts are reported only for VIP users. For example, enabled 0 with gift_count 3
            // gives a count of 0.
            applyVipStatus(isVip, isVip ? giftCount : 0, message);
        }
    };

    @Override
    public void onCreate() {
        SdkContext.getInstance().addListener(vipCallback);

        context = SdkContext.getInstance().getContext();
        receiver = new VipRedPointReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.SessionStorage.getSdkDirName(context));
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // The task is cancelled first and then the timer is ended, so no heartbeat runs
        // afterwards. A cancelled Timer rejects new tasks.
        cancelHeartbeat();
        timer.cancel();
        SdkContext.getInstance().removeListener(vipCallback);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on onCreate having run.
        context.unregisterReceiver(receiver);
        receiver = null;
    }
}
