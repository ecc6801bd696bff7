package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Manager 2: checks the version of the user agreement (request 41). The reply names the current
 * agreement version ("eula_version"), whether the activation protocol must be shown first
 * ("show_protocol", with its "activate_url"), and whether logs go up to the log service
 * ("upload_sdk_sls").
 */
public class EulaVersionChecker extends BaseModule {
    public static final String TAG = "EulaVersionChecker";

    /**
     * Hears one check. Called on the request thread.
     */
    public interface VersionCheckListener {
        void onSuccess(VersionCheckResult result);

        void onError(int errorCode, String errorMessage);
    }

    /**
     * What the server said about the agreement. The version is -1 when the reply names none.
     */
    public static class VersionCheckResult {
        public Long eulaVersion = -1L;
        public boolean showProtocol;
        public String activateUrl;

        public Long getEulaVersion() {
            return eulaVersion;
        }

        public boolean shouldShowProtocol() {
            return showProtocol;
        }

        public String getActivateUrl() {
            return activateUrl;
        }

        @Override
        public String toString() {
            return "eula_version=" + eulaVersion + ",show_protocol=" + showProtocol + ",activate_url=" + activateUrl;
        }
    }

    public final VersionRequest request = new VersionRequest();

    /**
     * The check at the SDK's start: it only learns the log switch.
     */
    public void init() {
        checkVersion(null);
    }

    public void checkVersion(VersionCheckListener listener) {
        request.check(listener);
    }

    /**
     * Sends request 41; each check's listener waits under the id that travels in the request's
     * bundle.
     */
    public static class VersionRequest extends BaseProtoHandler {
        public final Map<Integer, VersionCheckListener> listeners = new HashMap<>();
        public int lastCheckId = 0;

        public void check(VersionCheckListener listener) {
            Bundle bundle = new Bundle();
            synchronized (listeners) {
                lastCheckId++;
                bundle.putInt("check_id", lastCheckId);
                if (listener != null) {
                    listeners.put(lastCheckId, listener);
                }
            }
            sendRequestWithBundle(41, new HashMap<String, String>(), bundle);
        }

        @Override
        public void processResult(int requestId, Map<String, String> params, Bundle bundle, boolean successful, int responseCode, JSONObject json) {
            if (requestId != 41) {
                return;
            }
            VersionCheckListener listener;
            synchronized (listeners) {
                listener = bundle == null ? null : listeners.remove(bundle.getInt("check_id"));
            }
            if (successful && json != null) {
                if (json.has(ActionNames.ApiEndpoints.KEY_UPLOAD_SDK_SLS)) {
                    SdkContext.getInstance().sdkReportSLS = json.optInt(ActionNames.ApiEndpoints.KEY_UPLOAD_SDK_SLS) == 1
                            || json.optBoolean(ActionNames.ApiEndpoints.KEY_UPLOAD_SDK_SLS);
                }
                VersionCheckResult result = new VersionCheckResult();
                result.eulaVersion = json.optLong(ActionNames.ApiEndpoints.KEY_EULA_VERSION, -1L);
                result.showProtocol = json.optInt("show_protocol") == 1 || json.optBoolean("show_protocol");
                String url = json.optString("activate_url", "");
                result.activateUrl = TextUtils.isEmpty(url) ? null : url;
                LLog.d(TAG, "version: " + result);
                if (listener != null) {
                    listener.onSuccess(result);
                }
            } else if (listener != null) {
                JSONObject error = json == null ? null : json.optJSONObject("error");
                listener.onError(responseCode, error == null ? null : error.optString("message", null));
            }
        }
    }
}
