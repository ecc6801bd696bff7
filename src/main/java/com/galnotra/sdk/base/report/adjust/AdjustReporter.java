/*
 * Forwards SDK analytics events to the Adjust library. initAdjustForOnCreate builds and starts the
 * Adjust configuration and adds session callback parameters. It also starts background Timer tasks
 * that poll for the attribution adid and for an OAID stored in shared preferences. Those init
 * steps and timer threads write the fields adid, oaid, androidId, macAddress, activationValue and
 * initialized, which report, reportWithRevenue and the register timer then read. reportRegister
 * relies on init having run: its timer sends the NewReg event only once initialized is true and an
 * activation token was configured, and it gives up after about ten seconds.
 */
package com.galnotra.sdk.base.report.adjust;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.imei.AdjustImei;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.Reporter;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.logalihelper.utils.Info;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adjust上报实现类
 */
public class AdjustReporter extends Reporter {
    public static final String TAG = "AdjustReporter";
    /**
     * Event token for the NewReg event, read from configuration during init; while it stays null
     * the register timer never sends anything.
     */
    public String activationValue;
    /**
     * Adjust device id, written by the attribution listener and by the init polling timer; it can
     * stay null if attribution never arrives.
     */
    public String adid;
    public String androidId;

    /**
     * The task scheduled on this timer cancels it from inside run, so the field is assigned before
     * the task is scheduled.
     */
    public Timer initTimer;
    /**
     * Set true only as the last step of initAdjustForOnCreate; the register timer reads it from
     * its own thread.
     */
    public boolean initialized = false;
    public String macAddress;
    /**
     * Starts as an empty string rather than null; the OAID timer reloads it from preferences until
     * it becomes non-empty.
     */
    public String oaid = "";
    public Timer registerTimer;


    /**
     * Appends device identifiers to each event sent by report and reportWithRevenue. oaid is added
     * only after the OAID timer has loaded a non-empty value, so events sent before that carry no
     * oaid parameter.
     */
    private void addCommonParams(AdjustEvent paramAdjustEvent) {
        if (paramAdjustEvent == null)
            return;
        paramAdjustEvent.addCallbackParameter("android_id", this.androidId);
        paramAdjustEvent.addCallbackParameter("mac_address", this.macAddress);
        if (this.oaid != null && !"".equals(this.oaid))
            paramAdjustEvent.addCallbackParameter("oaid", this.oaid);
        LLog.d("adjustreport", "==msa_oaid==" + this.oaid);
    }

    @Override
    public void onRestoreState(Bundle paramBundle) {
        // If the bundle holds an intent, its data URI is handed to Adjust as an opened URL; a
        // bundle without the intent key does nothing.
        if (paramBundle != null && paramBundle.containsKey("intent"))
            Adjust.appWillOpenUrl(((Intent) paramBundle.getParcelable("intent")).getData(), SdkContext.getInstance().getContext());
    }

    @Override
    public void onSaveState(Bundle paramBundle) {
        // Behaves exactly like onRestoreState, so either callback forwards the intent's data URI.
        if (paramBundle != null && paramBundle.containsKey("intent"))
            Adjust.appWillOpenUrl(((Intent) paramBundle.getParcelable("intent")).getData(), SdkContext.getInstance().getContext());
    }

    @Override
    public void onCreateInMain() {

    }

    @Override
    public void onCreateInSdk() {
        LLog.d("adjustReporter", "onCreateInSDKProcess");
    }

    /**
     * Adjust初始化
     */
    @Override
    public void initAdjustForOnCreate() {
        LLog.e(TAG, "initAdjustForOnCreate");
        final Application application = LilithSDK.getInstance().getApplication();
        if (application == null) {
            return;
        }
        AdjustImei.readImei();
        String str1 = AppUtils.getConfigValue(application, "lilith_sdk_adjust_app_token", String.class, null);
        // The environment is fixed to production; a missing token is passed through as null.
        AdjustConfig localAdjustConfig = new AdjustConfig(application, str1, "production");
        // Delays Adjust's first session by 0.2 seconds, which leaves time for the session callback
        // parameters added after Adjust.onCreate below.
        localAdjustConfig.setDelayStart(0.2D);
        localAdjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution paramAdjustAttribution) {
                // Overwrites adid every time attribution changes; the init timer reads and fills
                // the same field.
                adid = paramAdjustAttribution.adid;
            }
        });
        localAdjustConfig.setLogLevel(LogLevel.ERROR);
        String appSecrets = AppUtils.getConfigValue(application, "lilith_sdk_adjust_app_secrets", String.class, null);
        // The secret is a comma-separated list, and only its first five entries are used, each
        // trimmed and parsed as a long. For example, "1, 2, 3, 4, 5, 6" uses 1 to 5 and ignores 6.
        // Fewer than five entries leaves the secret unset, and any non-numeric entry among the
        // five skips setAppSecret entirely.
        if (!TextUtils.isEmpty(appSecrets)) {
            String[] arrayOfString = appSecrets.split(",");
            if (arrayOfString != null && arrayOfString.length >= 5) {
                try {
                    localAdjustConfig.setAppSecret(Long.parseLong(arrayOfString[0].trim()), Long.parseLong(arrayOfString[1].trim()), Long.parseLong(arrayOfString[2].trim()), Long.parseLong(arrayOfString[3].trim()), Long.parseLong(arrayOfString[4].trim()));
                } catch (NumberFormatException localNumberFormatException) {
                    localNumberFormatException.printStackTrace();
                }
            }
        }
        // Read through the SdkContext context rather than the Application, and kept for
        // reportRegister.
        activationValue = AppUtils.getConfigValue(SdkContext.getInstance().getContext(), "lilith_sdk_report_adjust_activation", null);
        Adjust.onCreate(localAdjustConfig);
        Map<String, String> dapInfo = AppUtils.getDapInfo(application);
        // Channel values become session parameters only when the map is non-null; a key absent
        // from the map yields a null value.
        if (dapInfo != null) {
            Adjust.addSessionCallbackParameter("aos_channel", dapInfo.get("aos_channel"));
            Adjust.addSessionCallbackParameter("aos_adid", dapInfo.get("aos_adid"));
            Adjust.addSessionCallbackParameter("game_id", dapInfo.get("game_id"));
        }
        Adjust.addSessionCallbackParameter("is_harmony", DeviceUtils.isHarmonyOS() ? "1" : "0");
        initTimer = new Timer();
        // Ticks every second, starting at once. When attribution exists, the task fills adid if it
        // is still empty, hands it to the log manager and cancels. Without attribution it retries
        // for up to 60 seconds; for example, a tick at 61000 ms after start falls through to
        // cancel.
        TimerTask local2 = new TimerTask() {
            private long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                if (Adjust.getAttribution() != null) {
                    if (adid == null || adid.isEmpty()) {
                        adid = Adjust.getAttribution().adid;
                    }
                    // Returns without cancelling, so if attribution exists but has no adid the
                    // timer keeps ticking even past the 60 second window.
                    if (adid == null) {
                        return;
                    }
                    try {
                        // 游戏调用上报时机可能在初始化之前
                        AliLogTrackInteriorManager.getInstance().reportExtraId(application.getApplicationContext(), adid);
                    } catch (Exception e) {
                        Log.e(TAG, "=== 游戏调用上报时机可能在初始化之前 ===");
                        e.printStackTrace();
                    }
                } else if (System.currentTimeMillis() - startTime <= 60000) {
                    return;
                }

                // Reached after the adid hand-off (whether it succeeded or threw) or once 60
                // seconds pass without attribution.
                initTimer.cancel();
            }
        };
        initTimer.schedule(local2, 0L, 1000L);

        final Timer oaidTimer = new Timer();
        // Ticks every 100 ms. A tick that sees a non-empty oaid adds it as a session parameter and
        // cancels; otherwise it reloads the value from the oaid preferences file, so a value read
        // on one tick is sent on the next.
        oaidTimer.schedule(new TimerTask() {
            private long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                if (oaid != null && !"".equals(oaid)) {
                    Adjust.addSessionCallbackParameter("oaid", oaid);
                    LLog.d("adjustreport", "timerTaskForMSAOAID==" + oaid);
                    oaidTimer.cancel();
                } else {
                    SharedPreferences sharedPreferences = application.getSharedPreferences("oaid", Context.MODE_PRIVATE);
                    oaid = sharedPreferences.getString("msa_oaid", "");
                }

                // Stops after 10 seconds in any case, leaving oaid empty if nothing was ever
                // stored; a second cancel after a successful send has no further effect.
                if (System.currentTimeMillis() - startTime > 10000L)
                    oaidTimer.cancel();
            }
        }, 0L, 100L);
        // Set only after the timers are scheduled, so an event reported before this point sends
        // these two fields as null.
        androidId = Info.getAndroidId(application);
        macAddress = Info.getMacAddress(application);

        String imei = null;
        try {
            // TelephonyManager.getDeviceId can throw without phone permission; the catch lets init
            // go on, so initialized is still set.
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null){
                imei = telephonyManager.getDeviceId();
            }
            if(!TextUtils.isEmpty(imei)){
                Adjust.addSessionCallbackParameter("imei",imei);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        LLog.d("adjustReport", "init adjust successed");
        // Set last, so the register timer waits until every step above has finished.
        initialized = true;
    }

    @Override
    public void report(String paramString1, String paramString2, Map<String, String> paramMap) {
        if (TextUtils.isEmpty(paramString1) || TextUtils.isEmpty(paramString2))
            return;
        LLog.d("adjustReport", "name-" + paramString1 + ",token-" + paramString2);
        AdjustEvent localAdjustEvent = new AdjustEvent(paramString2);
        localAdjustEvent.addCallbackParameter("new_event_name", paramString1);
        if (paramMap != null && !paramMap.isEmpty()) {
            for (String key : paramMap.keySet()) {
                String value = paramMap.get(key);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                    continue;
                localAdjustEvent.addCallbackParameter(key, value);
            }
        }
        addCommonParams(localAdjustEvent);
        Adjust.trackEvent(localAdjustEvent);
    }

    @Override
    public void reportPause(Bundle paramBundle) {
        Adjust.onPause();
    }

    @Override
    public void reportRegister() {
        // Ticks every second. A tick that finds activationValue set and initialized true sends
        // NewReg with the current user's app uid and then cancels. After 10 seconds the timer
        // cancels whether or not the event was sent, so an init that finishes later sends no
        // NewReg.
        registerTimer = new Timer();
        TimerTask local3 = new TimerTask() {
            private long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                LLog.d("adjustReport", "isInited-" + initialized + ",registToken-" + activationValue);
                if ((activationValue != null) && (initialized)) {
                    String[] arrayOfString = {
                        String.valueOf(((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser().getAppUid())
                    };
                    report("NewReg", activationValue, AdjustReporter.this.toEventMap(arrayOfString));
                    registerTimer.cancel();
                }
                // Also runs on the tick that already sent the event; a second cancel does nothing.
                if (System.currentTimeMillis() - startTime > 10000L)
                    registerTimer.cancel();
            }
        };
        registerTimer.schedule(local3, 0L, 1000L);
    }

    @Override
    public void reportResume(Bundle paramBundle) {
        Adjust.onResume();
    }

    @Override
    public void reportWithRevenue(String paramString1, String paramString2, String paramString3, double paramDouble, Map<String, String> paramMap) {
        if (TextUtils.isEmpty(paramString1) || TextUtils.isEmpty(paramString2))
            return;
        AdjustEvent localAdjustEvent = new AdjustEvent(paramString2);
        localAdjustEvent.addCallbackParameter("new_event_name", paramString1);
        if (paramMap != null && !paramMap.isEmpty()) {
            for (String key : paramMap.keySet()) {
                String value = paramMap.get(key);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                    continue;
                localAdjustEvent.addCallbackParameter(key, value);
            }
        }
        localAdjustEvent.setRevenue(paramDouble, paramString3);
        addCommonParams(localAdjustEvent);
        Adjust.trackEvent(localAdjustEvent);
    }
}
