/*
 * Abstract base for a silent auto-login screen. onCreate loads the last logged-in user, shows a
 * loading dialog that cannot be cancelled and asks the version checker for the server's EULA
 * version. That answer is handled on the main thread, where a user with no saved account may first
 * see the protocol dialog. doAutoLogin then builds login info from the saved user and starts the
 * auto-login strategy. The registered loginCallback unregisters itself and forwards the outcome to
 * overridable hooks. Subclasses shape the flow through beforeLogin, the result hooks,
 * getLoginCallback, allowLoginWithoutUser and shouldShowTermView, and the back key does nothing.
 */
package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.ProtocolDialog;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.AccountDbHelper;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.ActivityLoginCallback;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.EulaVersionChecker;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SpStore;
import com.galnotra.sdk.BaseCallback;
import com.galnotra.sdk.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自動登入.
 */
public abstract class CommonAutoLoginActivity extends BaseActivity {

    public final String TAG = "CommonAutoLoginActivity";


    public BaseLoginStrategy loginStrategy;
    /**
     * Null when no login id is saved or the user manager returns no user; this decides between the
     * protocol path and a real login.
     */
    public User currentUser;

    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setSilentTheme(true);
        super.onCreate(savedInstanceState);

        final SharedPreferences preferences = SdkContext.getInstance().getSharedPreferences(ActionNames.PrefKeys.LAST_LOGIN_ACCOUNT, Context.MODE_PRIVATE);
        // The contains check keeps the default 0 from being looked up as if it were a saved id.
        if (preferences != null && preferences.contains("last_login_ID")) {
            long lastLoginID = preferences.getLong("last_login_ID", 0);
            UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            currentUser = userManager.getUser(lastLoginID);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this, true);
        String message = DialogFactory.getRegionText(SdkContext.getInstance().getContext(), SdkContext
                .getInstance().isForeign(), "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading");
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }else {
            loadingDialog.setMessageVisibility(View.GONE);
        }
        // With the back key also disabled, the user has no way to close this dialog before the
        // version result arrives.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        EulaVersionChecker versionChecker = (EulaVersionChecker) SdkContext.getInstance().getManager(ManagerFactory.TYPE_GENERIC);
        versionChecker.checkVersion(versionCheckListener);
    }

    /**
     * Both callbacks post to the main looper before they touch the dialog or start login, so the
     * checker may call them from any thread.
     */
    public final EulaVersionChecker.VersionCheckListener versionCheckListener = new EulaVersionChecker.VersionCheckListener() {
        @Override
        public void onSuccess(final EulaVersionChecker.VersionCheckResult result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    processVersionResult(result);
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errorMessage) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The error code and message go unused; login is attempted anyway.
                    retryAutoLogin(errorCode, errorMessage);
                }
            });
        }
    };

    private void processVersionResult(EulaVersionChecker.VersionCheckResult result) {
        // A null result is handled like a checker error: dismiss the dialog and try auto-login.
        if (result != null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            LLog.reportTraceLog("report_get_version", "", result.toString());
            SharedPreferences preferences = SdkContext.getInstance()
                    .getSharedPreferences(ActionNames.PrefKeys.VERSION_NOTIFY, Context.MODE_PRIVATE);
            long vTag = preferences.getLong("eula_version", -1L);

            SpStore.getInstance().getLong("IS_SHOWED_PROTOCOL_TIME", 0);
            long localVersionTag = SpStore.getInstance().getLong("IS_SHOWED_PROTOCOL_TAG",0);
            LLog.e(TAG, "=== getEulaVersion() "+result.getEulaVersion()+"localVersionTag "+localVersionTag);
            // Continues when the server version is not above the saved protocol tag or the saved
            // eula_version, is -1, or shouldShowTermView agrees. Example: server 5, tag 3, saved
            // -1: the first three checks fail, but the default shouldShowTermView returns true, so
            // this class continues.
            if (result.getEulaVersion() <= localVersionTag || result.getEulaVersion().longValue() == -1L
                    || result.getEulaVersion() <= vTag || shouldShowTermView(result.getEulaVersion().longValue())) {
                handleVersionResult(result);
            }
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        retryAutoLogin(-1, null);
    }

    private void handleVersionResult(EulaVersionChecker.VersionCheckResult result) {
        // The protocol dialog is offered only when there is no saved user and the server asks for
        // it.
        if (currentUser == null && result != null) {
            if (result.shouldShowProtocol()) {
                final String activationURL = result.getActivateUrl();
                UserManager userManager = (UserManager) SdkContext
                        .getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
                // The activation URL is stored or removed, so an old URL never outlives a check
                // that lacks one.
                if (!TextUtils.isEmpty(activationURL)) {
                    userManager.putString("activate_url",
                            activationURL);
                } else {
                    userManager.remove("activate_url");
                }
                ProtocolDialog mProtocolDialog = new ProtocolDialog(this,
                        new ConfirmDialog.ConfirmDialogListener() {

                            @Override
                            public void onDialogButtonClick(ConfirmDialog dialog, int code) {
                                // Any button code dismisses the dialog and continues to
                                // auto-login.
                                dialog.dismiss();
                                doAutoLogin((HashMap<String, String>) null);
                            }
                        });
                mProtocolDialog.show();
                return ;
            }
        }
        doAutoLogin((HashMap<String, String>) null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 continues on OK and finishes on cancel; other results are ignored.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            doAutoLogin((HashMap<String, String>) null);
        } else if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // NOTE:不能按backkey動作
    }

    /**
     * 自动登入.
     */
    public void doAutoLogin(HashMap<String, String> extraLoginInfo) {
        // With no user, a false allowLoginWithoutUser stops silently, while the default true falls
        // through to onLoginError(-1, null).
        if (currentUser == null) {
            if (!allowLoginWithoutUser()) {
                return;
            }
        } else {

            try {
                Map<String, String> loginInfo = new HashMap<>();
                loginInfo.put("player_id", "" + currentUser.getAppUid());
                loginInfo.put("pass", currentUser.getAppToken());

                String auth_type = "";
                Bundle bundle = new Bundle();
                LoginType loginType = currentUser.getLoginType();
                if (loginType != null) {
                    // A type or auth type of -1 is left out of the bundle rather than sent as
                    // text.
                    if (loginType.getLoginType() != -1) {
                        bundle.putString("type", "" + loginType.getLoginType());
                    }
                    if (loginType.getAuthType() != -1) {
                        auth_type = "" + loginType.getAuthType();
                        bundle.putString("auth_type", auth_type);
                    }
                }
                bundle.putString("user_name", currentUser.getName());
                bundle.putString("player_id", "" + currentUser.getAppUid());
                // Merged last, so extra entries with the same key replace player_id or pass.
                if (extraLoginInfo != null) {
                    loginInfo.putAll(extraLoginInfo);
                }

                // The listener comes from getLoginCallback, which is null unless a subclass
                // overrides it.
                loginStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_AUTO_LOGIN, getLoginCallback());
                if (loginStrategy == null) {
                    onLoginError(-1, null);
                    return;
                }
                this.beforeLogin(currentUser);
                // Registered before startLogin so the callback is already in place when the result
                // arrives.
                this.registerCallback(loginCallback, 0);
                this.loginStrategy
                        .setLoginInfo(loginInfo)
                        .startLogin(
                                bundle);
                return;
            } catch (NumberFormatException e) {
                // After logging, control falls through to onLoginError(-1, null) below.
                LLog.w(TAG, "doAutoLogin:", e);
            }
        }
        onLoginError(-1, null);
    }

    public void beforeLogin(User autoLoginUser) {
        LLog.d(TAG, "beforeLogin...");
    }

    public void onLoginSuccess(Map<String, String> loginInfo) {
        LLog.d(TAG, "onLoginSuccess...");
    }

    public void onLoginFailed(int code, Map<String, String> loginInfo, JSONObject extra) {
        LLog.d(TAG, "onLoginFail, errCode =" + code);
    }

    public void onLoginError(int code, Map<String, String> loginInfo) {
        LLog.d(TAG, "onLoginFail, errCode="+code);
    }

    public BaseLoginStrategy.LoginListener getLoginCallback() {
        return null;
    }

    public boolean allowLoginWithoutUser() {
        return true;
    }

    /**
     * The default true makes processVersionResult always continue in this class.
     */
    public boolean shouldShowTermView(final long svrEulaVersion) {
        LLog.d(TAG, "svrCallVersionShouldShowTermView");
        return true;
    }

    /**
     * Each branch unregisters the callback first, so one attempt reports only once, then passes
     * the outcome to the matching hook; the success hook receives only the login info.
     */
    public final BaseCallback loginCallback = new ActivityLoginCallback(this) {
        @Override
        public void onLoginFailed(int resultCode, Map<String, String> loginInfo, JSONObject other) {
            CommonAutoLoginActivity.this.unregisterCallback(CommonAutoLoginActivity.this.loginCallback);
            // 登入失败 处理错误信息
            CommonAutoLoginActivity.this.onLoginFailed(resultCode, loginInfo, other);
        }

        @Override
        public void onLoginSuccess(int resultCode, Map<String, String> loginInfo, JSONObject other) {
            CommonAutoLoginActivity.this.unregisterCallback(CommonAutoLoginActivity.this.loginCallback);
            // 登入成功
            CommonAutoLoginActivity.this.onLoginSuccess(loginInfo);
        }
    };

    /**
     * Ignores its arguments and simply reruns doAutoLogin with no extra info.
     */
    private void retryAutoLogin(int errorCode, String errorMessage) {
            // 自动登录
            doAutoLogin((HashMap<String, String>) null);
    }

}
