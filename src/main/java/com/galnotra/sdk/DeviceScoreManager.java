/*
 * Asks a remote gateway for a performance score keyed by the device model and CPU hardware name,
 * then announces the result to broadcast receivers. queryDeviceScore does the work and must run
 * off the main thread with a non-null HttpClient. Every path through it, failures included, ends
 * in sendScoreResult, which sends the internal broadcast and then the game's. Both broadcasts use
 * an action string derived from the SDK directory name of the application context. One shared
 * instance comes from getInstance, and LLog.re reports go through logAsync, which moves them off
 * the main thread.
 */
package com.galnotra.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

import java.util.HashMap;

/**
 * Fetches a device performance score and broadcasts it twice on the SDK action: type 39 inside the
 * SDK and type 1006 for the game.
 */
public class DeviceScoreManager {
    public final String tag = "DeviceSore";
    public static DeviceScoreManager instance;
    public final static String DEVICE_SCORE_KEY = "device_score";

    /**
     * Double-checked locking: the class lock is taken only while instance is still null, so after
     * the first call the method returns without synchronizing.
     */
    public static DeviceScoreManager getInstance() {
        if (instance == null) {
            synchronized (DeviceScoreManager.class) {
                if (instance == null) {
                    instance = new DeviceScoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * 利用日志后台上报使用
     *
     * @param msg
     */
    private void logAsync(final String msg) {
        // On the main thread each message gets a new short-lived thread; on any other thread the
        // report runs inline on the caller.
        if (LoggerAppUtils.isMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LLog.re(tag, msg);
                }
            }).start();
        } else {
            LLog.re(tag, msg);
        }
    }

    /**
     * 结果send SDK内部广播
     *
     * @param deviceScore
     */
    private void sendScoreBroadcast(String deviceScore) {
        Application app = LilithSDK.getInstance().getApplication();
        Context context = app.getApplicationContext();
        // Receivers must register for this same action string, because it is the only thing
        // identifying the broadcast.
        String content = ActionNames.SessionStorage.getSdkDirName(context);

        Intent intent = new Intent(content);
        // The internal broadcast uses type 39. The game's one uses 1006 and carries the same
        // extras.
        intent.putExtra("type", 39);
        intent.putExtra("success", true);
        intent.putExtra(DeviceScoreManager.DEVICE_SCORE_KEY, deviceScore);
        context.sendBroadcast(intent);
    }

    /**
     * 查询设备分数原始数据结果send广播
     *
     * @param score
     */
    private void sendScoreResult(String score) {
        // The internal broadcast is always sent first, then the game's one.
        sendScoreBroadcast(score);
        // The game's side listens for type 1006 on the SDK action.
        Application app = LilithSDK.getInstance().getApplication();
        Context context = app.getApplicationContext();
        String content = ActionNames.SessionStorage.getSdkDirName(context);

        Intent intent = new Intent(content);
        intent.putExtra("type", 1006);
        intent.putExtra("success", true);
        intent.putExtra(DeviceScoreManager.DEVICE_SCORE_KEY, score);
        LLog.d(tag, " === " + score);

        context.sendBroadcast(intent);
    }

    /**
     * 查询手机性能，这个方法是同步方法，也是耗时方法，所以本方法务必要在子线程中调用
     */
    public void queryDeviceScore(HttpClient httpClient) {
        // Fallback payload with every field empty; it is what listeners get when the query is
        // skipped, fails, or the response is not a success.
        final String defaultScore = "{\"bm_geek_bench\":\"\",\"bm_geekbench\":\"\",\"gpu_gflops\":\"\",\"storage_type\":\"\"}";
        String score = defaultScore;
        try {
            // Skipping here still broadcasts the fallback, so a listener waiting for type 1006
            // gets an answer even when no request is made.
            if (httpClient == null || LoggerAppUtils.isMainThread()) {
                LLog.d(tag, " === getDeviceScore isMainThread === ");
                sendScoreResult(defaultScore);
                logAsync("isMainThread invoking getDeviceScore return " + defaultScore);
                return;
            }
            // Each getter is called twice; a null result becomes an empty string, so the input map
            // never holds a null value.
            String deviceModel = Info.getDeviceModel() == null ? "" : Info.getDeviceModel();
            String cpuInfo = DeviceUtils.getCPUHardWareName() == null ? "" : DeviceUtils.getCPUHardWareName();
            HashMap<String, String> input = new HashMap<>();
            input.put("device_mode_name", deviceModel);
            input.put("soc_mode_name", cpuInfo);
            // Only the first host candidate is used, with the gateway port, the device query path
            // and the two fields as input.
            HttpClient.HttpResult response = httpClient.getSync(ActionNames.ApiEndpoints.getHostCandidates().get(0), ActionNames.ApiEndpoints.getGatewayPort(), "/api/sdk/device/query", input);
            // score is replaced only when both the HTTP result and the parsed API response report
            // success; otherwise it keeps the fallback.
            if (response != null && response.isSuccess()) {
                HttpClient.ApiResponse result = HttpClient.ApiResponse.parse(response.getBody());
                if (result.isSuccess()) {
                    score = result.getJson().toString();
                }
            }
            sendScoreResult(score);
            logAsync("" + score);
        } catch (Exception e) {
            sendScoreResult(score);
            logAsync("" + e.toString());
            e.printStackTrace();
        }
    }

}
