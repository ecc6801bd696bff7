/*
 * Sends SDK API requests and turns their responses into calls to a subclass's processResult. A
 * request id selects a path from ActionNames.ApiEndpoints.api_sdk_api. A RequestTask or ErrorTask
 * is then posted to the thread manager's handler, and the task's sender issues an asynchronous GET
 * whose callback wraps a ResponseListener. That listener reduces each outcome to a success flag, a
 * code and an optional JSON body for handleResult. Server errors also go to reportError and, for
 * one error code, broadcast an alert.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseProtoHandler {
    public static final String TAG = "BaseProtoHandler";

    /**
     * The SDK directory name becomes the intent's action, and the extras carry the alert text, the
     * button title and the action string to SdkContext.sendIntent.
     */
    private void broadcastAlert(String negativeTitle, String alertMsg, String action) {
        String sdkDir = ActionNames.SessionStorage.getSdkDirName(SdkContext.getInstance().getContext());
        Intent intent = new Intent(sdkDir);
        intent.putExtra("type", 35);
        intent.putExtra("alert_msg", alertMsg);
        intent.putExtra("action", action);
        intent.putExtra("negative_title", negativeTitle);
        SdkContext.getInstance().sendIntent(intent);
    }

    private void handleAlertForCode(JSONObject json) {
        JSONObject errorBody;
        if (json == null) {
            return;
        }
        // optInt yields 0 when code is missing, so the alert is shown only when an error object is
        // present and its code equals 0xB4. Missing button, message or action fields fall back to
        // the built-in defaults, with action defaulting to quit.
        if (((errorBody = json.optJSONObject("error")) != null) && (errorBody.optInt("code") == 0xB4)) {
            String negativeTitle = errorBody.optString("button", "确认");
            String title = errorBody.optString(
                    "message", "服务器异常，请稍后再试。点击确认退出游戏。");
            String action = errorBody.optString("action", "quit");
            LLog.re("alertMsg",
                    ("handleAlertForCode: server call " + json + ", client show alert "));
            broadcastAlert(negativeTitle, title, action);
        }
    }

    /**
     * Returns without posting when the location is null or empty, so no result ever reaches
     * processResult for that request.
     */
    private final void postCallback(int requestId, String host, int port, String location, Map<String, String> map, Bundle bundle) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        SdkContext.getInstance().getThreadManager().getHandler().post(new ErrorTask(this, map, host, port, location, requestId));
    }

    public void reportError(int i, String s) {
        DialogFactory.showError(i, s, SdkContext.getInstance().getContext());
    }

    public final void dispatchResult(int requestId, String host, int port,
                                    Map<String, String> map, Bundle bundle) {
        postCallback(requestId, host, port,
                ActionNames.ApiEndpoints.api_sdk_api.get(requestId), map, bundle);
    }

    /**
     * The request is posted and runs later from the thread manager's handler rather than inline.
     * An empty or null path ends the call silently, with no processResult.
     */
    public final void dispatchCallback(int requestId, String s, Map<String, String> map, Bundle bundle) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        SdkContext.getInstance().getThreadManager().getHandler().post(new RequestTask(this, map, s, bundle, requestId));
    }

    public final void sendRequest(int requestId, Map<String, String> map) {
        dispatchCallback(requestId,
                ActionNames.ApiEndpoints.api_sdk_api.get(requestId), map, null);
    }

    public final void sendRequestWithBundle(int requestId, Map<String, String> map, Bundle bundle) {
        dispatchCallback(requestId,
                ActionNames.ApiEndpoints.api_sdk_api.get(requestId), map, bundle);
    }

    public abstract void processResult(int requestId, Map<String, String> map,
                                       Bundle bundle, boolean successful,
                                       int responseCode, JSONObject json);

    /**
     * Synchronized on the handler, so results delivered through here reach processResult one at a
     * time. z is the success flag and i the code: 0 on success, -1 for content that does not
     * parse, -2 for a transport failure, and otherwise the server's code.
     */
    public final synchronized void handleResult(int requestId, Map<String, String> map,
                                                Bundle bundle, boolean z, int i, JSONObject json) {
        processResult(requestId, map, bundle, z, i, json);

    }

    /**
     * Adds the logged-in user's app_uid and app_token to the request; with nobody logged in the
     * request goes without them.
     */
    public Map<String, String> withUser(Map<String, String> params) {
        // Map.put replaces any app_uid or app_token the caller already set, and the map must
        // accept puts when a user is logged in.
        com.galnotra.sdk.base.model.User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
        }
        return params;
    }

    public final void sendUpdate(int i, Object... objArr) {
        SdkContext.getInstance().dispatchEvent(i, objArr);
    }

    /**
     * Skips the put when target is null or when key or value is empty, so callers can pass
     * optional fields without checking them first.
     */
    public void putIfNotEmpty(Map<String, String> target, String key, String value) {
        if (target == null) {
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            target.put(key, value);
        }
    }


    public class ResponseListener implements HttpClient.ResponseCallback {

        public int requestId;
        public Map<String, String> params;

        public ResponseListener(int requestId, Map<String, String> params) {
            this.requestId = requestId;
            this.params = params;
        }

        @Override
        public void onSuccess(int type, String content, Bundle extras) {
            HttpClient.ApiResponse response = HttpClient.ApiResponse.parse(content);
            if (response == null) {
                handleResult(requestId, params, extras, false, -1, null);
            } else if (!response.isSuccess()) {
                // The error dialog and the alert check run before handleResult, so processResult
                // sees the failure only after both were requested.
                reportError(response.getCode(), response.getMessage());
                handleResponse(BaseProtoHandler.this, response.getJson());
                handleResult(
                        requestId, params, extras, false, response.getCode(), response.getJson());
            } else {
                handleResult(requestId, params, extras, true, 0, response.getJson());
            }
        }

        @Override
        public void onFailure(int errorCode, Exception e, Bundle extras) {
            handleResult(requestId, params, extras, false, -2, null);
        }

    }

    public static void handleResponse(BaseProtoHandler handler, JSONObject json) {
        handler.handleAlertForCode(json);
    }

}
