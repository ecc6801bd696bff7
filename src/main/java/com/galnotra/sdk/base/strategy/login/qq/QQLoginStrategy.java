/*
 * Signs in with QQ and shares to QQ and Qzone through QQApi. fillLoginParams copies the map into
 * qqLoginParams, marks a request pending in requestStartTime and starts the QQ login with this
 * object as listener. onComplete stores the openid and token on qqApi and fetches the nickname,
 * and loginWithQqToken reports success with the openid as player_id and the token as pass.
 * Activity results reach QQApi through shareReceiver, which the constructor and doAction register
 * and every login result removes; share outcomes go through uiListener to doAction's
 * ResultCallback.
 */
package com.galnotra.sdk.base.strategy.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.ActivityResultHandler;
import com.galnotra.sdk.ConfigEntry;
import com.galnotra.sdk.LifecycleListener;
import com.galnotra.sdk.QQApi;
import com.galnotra.sdk.QQUserInfoRequest;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.CommonLoginButton2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQLoginStrategy
        extends BaseLoginStrategy
        implements LifecycleListener {

    public static final String TAG = "QQLoginStrategy";

    /**
     * Null when the constructor got no activity; fillLoginParams then starts nothing and doAction
     * fails with -1.
     */
    public QQApi qqApi;

    /**
     * Share results only: cancel maps to -20, completion to success with 0, and errors to -66 with
     * the error's code and message in the extra bundle; each does nothing without a
     * resultCallback.
     */
    public final LifecycleListener uiListener =
            new LifecycleListener() {
                public void onCancel() {
                    LLog.i(TAG, "IUiListener onCancel");
                    if (resultCallback != null) {
                        resultCallback.onResult(false, -20, null);
                    }
                }

                public void onComplete(Object obj) {
                    LLog.i(TAG, "IUiListener onComplete");
                    if (resultCallback != null) {
                        resultCallback.onResult(true, 0, null);
                    }
                }

                public void onError(ConfigEntry errConfig) {
                    LLog.i(TAG, "IUiListener onError");
                    if (resultCallback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("", errConfig.code);
                        if (errConfig.name != null) {
                            bundle.putString("err_msg", errConfig.name);
                        }
                        resultCallback.onResult(false, -66, bundle);
                    }
                }
            };

    /**
     * Carries login parameters across the asynchronous QQ callbacks; it is never cleared, so keys
     * from an earlier attempt remain unless overwritten.
     */
    public final Map<String, String> qqLoginParams = new HashMap();

    public ResultCallback resultCallback;

    /**
     * Results with request code 11101 go to this strategy's login callbacks, all others to
     * uiListener.
     */
    public ActivityResultHandler shareReceiver;

    /**
     * Used here only as a nonzero flag: fillLoginParams sets it to the current time, and the first
     * of onCancel, onComplete or onError resets it to 0, so later or unsolicited callbacks are
     * ignored. Volatile makes the reset visible across threads.
     */
    public volatile long requestStartTime = 0L;

    public QQLoginStrategy(Activity activity, LoginType loginType, LoginListener listener) {
        super(activity, loginType, listener);
        if(activity == null){
            return;
        }
        this.qqApi = QQApi.createInstance(SdkContext.getInstance().getReadableConfig().getString("lilith_sdk_qq_app_id"), SdkContext.getInstance().getContext());
        this.shareReceiver = new ActivityResultHandler(activity.getClass().getName()) {
            public void onClose() {
            }

            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                QQApi.handleResultData(intent, requestCode == 11101 ? QQLoginStrategy.this : uiListener);
            }
        };
        // Registered here and removed in onLoginResult; doAction registers it again.
        SdkContext.getInstance().addListenerForType(this.shareReceiver, 1);
    }

    public View createView(int viewType) {
        Activity activity = this.getActivity();
        View button;
        if (activity != null) {
            Resources resource = activity.getResources();

            // viewType 1 gives CommonLoginButton2 filling the parent's height, 0 gives
            // CommonLoginButton1 wrapping its content; any other type, or no activity, returns
            // null.
            switch (viewType) {
                case 1 :
                    button = new CommonLoginButton2(this.getActivity())
                            .setIcon(resource.getDrawable(R.drawable.lilith_sdk_domestic_qq_login_icon2))
                            .setLabel(resource.getString(R.string.lilith_sdk_domestic_qq_login));
                    button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return button;
                case 0 :
                    button = new CommonLoginButton1(this.getActivity())
                            .setIcon(resource.getDrawable(R.drawable.lilith_sdk_domestic_qq_login_icon1))
                            .setLabel(resource.getString(R.string.lilith_sdk_domestic_qq_login));
                    button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return button;
            }
        }

        return null;
    }

    /**
     * The map is saved because the result arrives later through the QQ callbacks, not from this
     * call.
     */
    public void fillLoginParams(Map<String, String> loginParams) {
        if (loginParams != null) {
            this.qqLoginParams.putAll(loginParams);
        }

        if (this.qqApi != null) {
            Activity activity = this.getActivity();
            if (activity != null) {
                this.requestStartTime = System.currentTimeMillis();
                this.qqApi.login(activity, "get_simple_userinfo", this);
            }

        }
    }

    public void onLoginResult(boolean isSuccess, final int errCode, Map<String, String> loginParams) {
        // Failures other than user cancel show a toast naming QQ unless handlePreLoginError is
        // off; the toast is posted to the main looper whatever thread reports the failure.
        if (!isSuccess && this.handlePreLoginError) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null && errCode != ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED) {
                        ToastHelper.makeText(activity, activity
                                .getString(R.string.lilith_sdk_domestic_err_third_party_auth, activity
                                        .getString(R.string.lilith_sdk_domestic_qq_name)), 0).show();
                    }

                }
            });
        }
        // Unregistered on every result, success or failure; doAction registers it again before a
        // share.
        SdkContext.getInstance().removeListener(this.shareReceiver);
        super.onLoginResult(isSuccess, errCode, loginParams);
    }

    public void doAction(int actionId, Bundle args, ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        // Missing args or no qqApi fail with -1 before the forwarder is registered.
        if (args == null || this.qqApi == null) {
            if (this.resultCallback != null) {
                this.resultCallback.onResult(false, -1, null);
            }
            return;
        }
        SdkContext.getInstance().addListenerForType(this.shareReceiver, 1);

        // Actions 9, 10, 12, 13 and 14 go to qqShare and 15 to qzoneShare; any other id fails with
        // -1.
        switch (actionId) {
            case 9 :
            case 10 :
            case 12 :
            case 13 :
            case 14 :
                this.qqShare(actionId, args);
                break;
            case 15 :
                this.qzoneShare(args);
                break;
            default :
                if (resultCallback != null) {
                    resultCallback.onResult(false, -1, null);
                }
        }
    }

    public void onCancel() {
        // Each of these three callbacks clears the pending flag before acting, so one login
        // request yields at most one result through them.
        if (this.requestStartTime > 0L) {
            this.requestStartTime = 0L;
            onLoginResult(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED, qqLoginParams);
        }
    }

    public void onComplete(Object o) {
        if (this.requestStartTime > 0L) {
            this.requestStartTime = 0L;
            if (!(o instanceof JSONObject)) {
                onLoginResult(false, -1, qqLoginParams);
            } else {
                JSONObject jsonObject = (JSONObject) o;

                try {
                    // If openid, access_token or expires_in is missing or mistyped, the getter
                    // throws and the catch reports -1.
                    String openId = jsonObject.getString("openid");
                    String token = jsonObject.getString("access_token");
                    long expiresIn = jsonObject.getLong("expires_in");
                    // Stored on qqApi first because fetchUserInfo reads it through getQQToken and
                    // loginWithQqToken through getOpenId and getAccessToken.
                    this.qqApi.setOpenId(openId);
                    this.qqApi.setAccessToken(token, "" + expiresIn);
                    this.fetchUserInfo();
                } catch (Exception e) {
                    LLog.w(TAG, "onComplete:", e);
                    onLoginResult(false, -1, this.qqLoginParams);
                }
            }
        }
    }

    public void onError(ConfigEntry configEntry) {
        if (this.requestStartTime > 0L) {
            this.requestStartTime = 0L;
            if (configEntry != null) {
                if (this.type != null) {
                    LLog.re(
                            this.type.name(), "Login failed, errCode = " + configEntry.code + ", errMsg = " + configEntry.name + ", errDetail = " + configEntry.value);
                }

                // The QQ error code becomes the result code; a null error gives -1.
                this.onLoginResult(false, configEntry.code, this.qqLoginParams);
            } else {
                this.onLoginResult(false, -1, this.qqLoginParams);
            }
        }
    }

    /**
     * E.g. openid "A1" with token "T9" sends player_id=A1, pass=T9 and os_type=android, and also
     * puts both into loginBundle as third_party_open_id and third_party_access_token; either one
     * empty fails with -1.
     */
    private void loginWithQqToken() {
        String userId = this.qqApi.getOpenId();
        String qqToken = this.qqApi.getAccessToken();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(qqToken)) {
            this.qqLoginParams.put("player_id", userId);
            this.qqLoginParams.put("pass", qqToken);
            this.qqLoginParams.put("os_type", "android");
            this.loginBundle.putString("third_party_open_id", userId);
            this.loginBundle.putString("third_party_access_token", qqToken);
            this.onLoginResult(true, 0, this.qqLoginParams);
        } else {
            this.onLoginResult(false, -1, this.qqLoginParams);
        }
    }

    /**
     * Every outcome ends in loginWithQqToken, so a failed or cancelled nickname lookup still
     * completes the login, only without user_name.
     */
    private void fetchUserInfo() {
        (new QQUserInfoRequest(this.getActivity(), this.qqApi.getQQToken())).getUserInfo(new LifecycleListener() {
            public void onCancel() {
                loginWithQqToken();
            }

            public void onComplete(Object o) {
                String userNick = null;
                if (o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) o;

                    try {
                        userNick = jsonObject.getString("nickname");
                    } catch (Exception e) {
                        LLog.w(TAG, "getUserNick:", e);
                    }
                }
                // A missing or empty nickname falls back to a default string resource; with no
                // activity, user_name is stored null or empty.
                if (TextUtils.isEmpty(userNick)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        userNick = activity.getString(R.string.lilith_sdk_domestic_name_qq_login_default);
                    }
                }
                loginBundle.putString("user_name", userNick);
                loginWithQqToken();
            }

            public void onError(ConfigEntry configEntry) {
                loginWithQqToken();
            }
        });
    }

    /**
     * Title falls back to a fixed placeholder and targetUrl to empty; imageUrl is added only when
     * share_arryimg is present.
     */
    public void qzoneShare(Bundle bundle) {
        Bundle qzoneShareBundle = new Bundle();
        qzoneShareBundle.putString("title", bundle.containsKey("share_title") ? bundle.getString("share_title") : "标题");
        qzoneShareBundle.putString("targetUrl", bundle.containsKey("share_url") ? bundle.getString("share_url") : "");
        if (bundle.containsKey("share_arryimg")) {
            qzoneShareBundle.putStringArrayList("imageUrl", bundle.getStringArrayList("share_arryimg"));
        }

        this.qqApi.shareToQzone(this.getActivity(), qzoneShareBundle, this.uiListener);
    }

    /**
     * Copies only keys present in args under QQ's names, e.g. share_desc becomes summary and
     * request_ext the int cflag.
     */
    public void qqShare(int qqShareType, Bundle bundleArgs) {
        Bundle qqShareBundle = new Bundle();
        qqShareBundle.putString("title", bundleArgs.containsKey("share_title") ? bundleArgs.getString("share_title") : "标题");
        qqShareBundle.putString("targetUrl", bundleArgs.containsKey("share_url") ? bundleArgs.getString("share_url") : "");
        if (bundleArgs.containsKey("share_desc")) {
            qqShareBundle.putString("summary", bundleArgs.getString("share_desc"));
        }

        if (bundleArgs.containsKey("back_appname")) {
            qqShareBundle.putString("appName", bundleArgs.getString("back_appname"));
        }

        if (bundleArgs.containsKey("share_file_path")) {
            qqShareBundle.putString("imageLocalUrl", bundleArgs.getString("share_file_path"));
        }

        if (bundleArgs.containsKey("request_ext")) {
            qqShareBundle.putInt("cflag", bundleArgs.getInt("request_ext"));
        }

        String errorMessage = null;
        // Action 9 sets req_type 1, 10 sets 5 and needs share_file_path, 14 sets 6; 12, 13 and
        // other types leave req_type unset. An error message is only logged, and shareToQQ is
        // called in every case.
        switch (qqShareType) {
            case 9 :
                qqShareBundle.putInt("req_type", 1);
                break;
            case 10 :
                qqShareBundle.putInt("req_type", 5);
                if (!qqShareBundle.containsKey("imageLocalUrl")) {
                    errorMessage = "sharePhoto fileUrl is null";
                }
                break;
            case 14 :
                qqShareBundle.putInt("req_type", 6);
                break;
            default :
                errorMessage = "Share type not clear";
        }
        if (errorMessage != null) {
            LLog.e("QQLoginStrategy", errorMessage);
        }

        this.qqApi.shareToQQ(this.getActivity(), qqShareBundle, this.uiListener);
    }
}
