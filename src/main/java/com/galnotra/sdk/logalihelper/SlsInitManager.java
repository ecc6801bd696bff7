/*
 * Obtains the SLS upload token from the SDK backend and keeps it fresh. init stores debug mode and
 * a session id, then requestSlsToken signs and posts the app parameters. Gson parses the response
 * into SLSCallbackInfo, which goes to AliLogerLocalParmsCenter.initInteriorDycClient (null on
 * failure); a parsed response also triggers the install report. The signed parameters are kept in
 * tempParams. refreshAsync, which the diagnose client calls on failure, can then repeat the
 * request on the ExecutorManager executor when no uid and token are known, and the refreshed info
 * goes to refreshConfigToken.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SlsInitManager extends HttpRequestClient {

    private static volatile SlsInitManager instance;
    // last token request parameters, reused for refreshing when no uid/token is known yet
    private ConcurrentHashMap<String, Object> tempParams = new ConcurrentHashMap<String, Object>();

    private SlsInitManager() {
    }

    public static SlsInitManager getInstance() {
        if (instance == null) {
            synchronized (SlsInitManager.class) {
                if (instance == null) {
                    instance = new SlsInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * isLaunchEvn picks the host, and the token path is appended to it.
     */
    public void init(final Context context, final String appid, final String channelid, final String uid, final String lang, final String sdk_version, boolean isDebug, boolean isLaunchEvn) {
        LogConfigSettingHelper.getInstance().setDebug(isDebug);
        String host = LogConfigSettingHelper.getInstance().getHost(isLaunchEvn);
        String url = host + "/api/sdk/sls/token";
        // A random string followed by the current time in milliseconds, so each init call starts a
        // new log session id.
        String sessionId = LogUtil.randomString() + System.currentTimeMillis();
        LogConfigSettingHelper.getInstance().setLogSessionId(sessionId);
        AppInfoHolder.getInstance().setChannelId(uid);
        requestSlsToken(context, url, appid, channelid, uid, lang, sdk_version);
    }

    private void requestSlsToken(final Context context, final String url, final String appid, final String channelid, final String uid, final String lang, final String sdk_version) {
        // The URL is stored so refreshToken can post to the same endpoint later.
        SignatureHelper.getInstance().setTokenUrl(url);
        String nonce_str = LogUtil.randomString();
        // The same nonce and os_type "1" go into both the signature and the body, so they must
        // stay in step if either changes.
        String sign = SignatureHelper.getInstance().sign(appid, channelid, lang, nonce_str, "1", sdk_version, LogConfigSettingHelper.getInstance().isDebug()).toUpperCase();
        final HashMap<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put("app_id", appid);
        requestBody.put("os_type", "1");
        requestBody.put("channel_id", channelid);
        requestBody.put("lang", lang);
        requestBody.put("version", sdk_version);
        requestBody.put("nonce_str", nonce_str);
        requestBody.put("sign", sign);
        AppInfoHolder.getInstance().setVersion(String.valueOf(sdk_version));
        // ConcurrentHashMap rejects null values, so null entries such as a missing channel id are
        // left out instead of throwing. Clearing first drops the parameters from an earlier init.
        if (tempParams != null) {
            tempParams.clear();
            for (String key : requestBody.keySet()) {
                Object value = requestBody.get(key);
                if (value != null) {
                    tempParams.put(key, value);
                }
            }
        }
        postJson(context, url, requestBody, new HttpCallbackListener() {
            @Override
            public void initFail() {
                System.out.println("=== slsCallbackInfo initFail 1===");
                // On HTTP failure the client is still initialized, with null token info.
                try {
                    AliLogerLocalParmsCenter.getInstance().initInteriorDycClient(context, uid, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void initSuccess(final JSONObject obj) {
                try {
                    Gson gson = new Gson();
                    // A null response becomes the text "null", which Gson parses to null, so the
                    // else branch is taken.
                    SLSCallbackInfo slsCallbackInfo = gson.fromJson(String.valueOf(obj), SLSCallbackInfo.class);
                    if (slsCallbackInfo != null){
                        AliLogerLocalParmsCenter.getInstance().initInteriorDycClient(context, uid, slsCallbackInfo);
                        // The install report is scheduled only when the token response parses to a
                        // non-null object.
                        AliLogTrackInteriorManager.getInstance().reportInstall(context);
                        if (LogConfigSettingHelper.getInstance().isDebug()) {
                            System.out.println("=== init call sucess === ");
                            System.out.println("=== slsCallbackInfo ===" + slsCallbackInfo.toString());
                        }
                    }else {
                        AliLogerLocalParmsCenter.getInstance().initInteriorDycClient(context, uid,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns immediately; the network call runs on the ExecutorManager executor, which
     * prepareExecutor is asked to set up first.
     */
    public void refreshAsync(final Context context) {
        ExecutorManager.getInstance().prepareExecutor();
        ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshToken(context);
            }
        });
    }

    private void refreshToken(final Context context) {
        String appUid = AliLogerLocalParmsCenter.getInstance().getAppUid();
        String appToken = AliLogerLocalParmsCenter.getInstance().getAppToken();
        String appId = CommonParamsProvider.getInstance().getAppId();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        String url = SignatureHelper.getInstance().getTokenUrl();
        // The uid and token are used only if both are non-empty. Otherwise the stored init
        // parameters are resent, including the original nonce and sign, and if those are empty an
        // empty JSON body is still posted.
        if ((!TextUtils.isEmpty(appUid)) && (!TextUtils.isEmpty(appToken))){
            hashMap.put("app_id", appId);
            hashMap.put("app_uid", appUid);
            hashMap.put("app_token", appToken);
        }else if (tempParams != null){
            hashMap.putAll(tempParams);
            System.out.println("=== get tempConcurrentHashMap ==== ");
        }
        // Failures are only printed; no retry is scheduled here.
        postJson(context, url, hashMap, new HttpCallbackListener() {
            @Override
            public void initFail() {
                System.out.println("=== slsCallbackInfo initFail ===");
            }

            @Override
            public void initSuccess(final JSONObject obj) {
                try {
                    Gson gson = new Gson();
                    SLSCallbackInfo slsCallbackInfo = gson.fromJson(String.valueOf(obj), SLSCallbackInfo.class);
                    // The parsed info, possibly null, is handed to refreshConfigToken to replace
                    // the token data.
                    AliLogerLocalParmsCenter.getInstance().refreshConfigToken(slsCallbackInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
