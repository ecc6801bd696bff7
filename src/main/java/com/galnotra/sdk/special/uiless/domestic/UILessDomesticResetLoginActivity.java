/*
 * Lets the signed-in user log in again with one of the login types already linked to their
 * account, and replays that login for the current account only when the server returns the same
 * uid. onCreate shows only the buttons and the phone form for types the current user holds, and
 * registers loginObserver. A button click or a phone submit passes through a confirm dialog and
 * then starts a login strategy with this activity as its listener. onLoginSucceeded stores that
 * strategy and its params in currentStrategy and loginParams. loginObserver then receives the
 * server result and either calls reLogin with that state or routes the error code to a
 * verification flow. A verification flow reports to captchaListener, which adds its keys to
 * loginParams and calls reLogin again.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.AccountInfo;
import com.galnotra.sdk.AccountDbHelper;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.ResetLoginCallback;
import com.galnotra.sdk.LoginController;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.PhoneBindPresenter;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyLauncher;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.VersionActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three third-party buttons and the close button, as the
 * listener for every strategy it creates, and as the listener for the phone form's presenter.
 */
@NotifyLifeCycle
public class UILessDomesticResetLoginActivity extends VersionActivity implements View.OnClickListener, BaseLoginStrategy.LoginListener, PhoneBindPresenter.PhoneBindListener {

    public static final String LOG_TAG = "ResetLoginActivity";
    /**
     * Created in onCreate only when the user holds the weibo login type. It stays null otherwise,
     * and startThirdPartyLogin then ignores weiboButton.
     */
    public BaseLoginStrategy weiboStrategy;
    public HashMap<String, String> extraParams = new HashMap<>();
    //其他方式登录的入口view
    public TextView otherTypeView;
    public Button qqButton, wechatButton, weiboButton;
    public LinearLayout phoneVerificationLayout, thirdPartyLayout;
    public ImageView closeView;
    /**
     * Set by onLoginSucceeded and passed to every reLogin call. It is null until a strategy first
     * reports success.
     */
    public BaseLoginStrategy currentStrategy;
    /**
     * Replaced by a newly created strategy each time the phone confirm dialog's positive button is
     * pressed.
     */
    public BaseLoginStrategy mobileStrategy;
    /**
     * Each login success starts it anew and each verification result is put in, so keys from an
     * earlier attempt are not sent again.
     */
    public Map<String, String> loginParams = new HashMap<>();
    public TextView versionText;
    public PhoneBindPresenter phoneVerifyController;
    /**
     * Holds the last JSON object handed to any loginObserver callback: the error object on failure
     * and the response on success.
     */
    public JSONObject lastResponse;

    /**
     * Counts taps on the get-code button for the tracking log. onDestroy sets it back to zero.
     */
    public int verifyCodeRequestCount = 0;

    /**
     * One entry per login type, and a later entry replaces an earlier one. startThirdPartyLogin
     * stores an empty map as a placeholder, and onLoginSucceeded replaces it with the real login
     * info.
     */
    public final Map<LoginType, Pair<BaseLoginStrategy, Map<String, String>>> strategyCache = new HashMap<>();

    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public boolean isPortraitLayout() {
        return true;
    }

    /**
     * 登录结果回调
     *
     * @see com.galnotra.sdk.ResetLoginCallback
     */
    public final ResetLoginCallback loginObserver = new ResetLoginCallback() {

        @Override
        public void onLoginFailed(int errorCode, Map<String, String> extra, JSONObject errMsg) {
            // Unlike onResLoginFail, this path also hides the loading view and broadcasts the
            // failure before the error is routed.
            LLog.d(LOG_TAG, "onFail " + errorCode);

            LoginType type = ActionNames.ApiEndpoints.parseLoginType(extra);

            hideLoadingOnFail(UILessDomesticResetLoginActivity.this);

            // The login type parsed from extra travels in the broadcast, so a receiver can tell
            // which login type failed.
            sendLoginFailBroadcast(UILessDomesticResetLoginActivity.this, type, errorCode);

            setLastResponse(UILessDomesticResetLoginActivity.this, errMsg);

            handleLoginError(errorCode, extra, errMsg);
        }

        @Override
        public void onResLoginFail(int errorCode, Map<String, String> extra, JSONObject errMsg) {
            // Failure of the replayed login: no loading view is hidden and no failure broadcast is
            // sent; only the response is stored and the error code is routed.
            LLog.d(LOG_TAG, "onResLoginFail " + errorCode);

            setLastResponse(UILessDomesticResetLoginActivity.this, errMsg);

            //重登陆失败
            handleLoginError(errorCode, extra, errMsg);
        }

        @Override
        public void onResLoginSuccess(int errorCode, Map<String, String> extra, JSONObject responseObj) {
            LLog.d(LOG_TAG, "onResLoginSuccess " + errorCode);

            // 重登陆成功,更新内存中的用户信息
            AccountDbHelper manager = (AccountDbHelper) SdkContext.getInstance().getDbHelper(0);
            // The current user comes from the primary manager, and its updated copy is written to
            // both that manager and the database helper.
            UserManager userSession = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            User user = userSession.getCurrentUser();

            try {
                setLastResponse(UILessDomesticResetLoginActivity.this, responseObj);

                // 1、更新app_token
                user.setAppToken(responseObj.getString("app_token"));
                userSession.setUser(user);
                AccountInfo accountInfo = userSession.getAccountInfo();
                // The record is rebuilt from the updated user, but the previous login state and
                // extra info are copied across so that only the user-derived fields change.
                AccountInfo infoDb = new AccountInfo(user);
                infoDb.setLoginState(accountInfo.getLoginState());
                infoDb.setExtraInfo(accountInfo.getExtraInfo());
                // 数据库保存一份
                manager.saveAccountInfo(infoDb);

                // 内存保存一份
                userSession.setAccountInfo(infoDb);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 发broadcast 告诉客户端是 重登陆成功的logged in
            LoginBroadcaster.sendLoggedInBroadcast(UILessDomesticResetLoginActivity.this);
            BaseActivity.disableActivityHandleMessage();
        }

        /**
         * 登录成功回调：uid 与当前账号一致时重新登录原账号，否则给出提示。
         */
        @Override
        public void onLoginSuccess(int errorCode, Map<String, String> extra, JSONObject responseObj) {

            LLog.d(LOG_TAG, "LoginObserver onSuccess");
            LoginType type = ActionNames.ApiEndpoints.parseLoginType(extra);
            // Only these four types are handled. A success for any other type leaves the loading
            // view up and does nothing else.
            if (type == LoginType.TYPE_WECHAT_LOGIN || type == LoginType.TYPE_QQ_LOGIN || type == LoginType.TYPE_MOBILE_LOGIN || type == LoginType.TYPE_WEIBO_LOGIN) {
                hideLoading(UILessDomesticResetLoginActivity.this);

                setLastResponse(UILessDomesticResetLoginActivity.this, responseObj);

                User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();

                try {
                    // 对于第三方账号 检查uid 是否一致
                    long uidReturn = responseObj.getLong("app_uid");
                    // On a uid match, the login params and strategy gathered by onLoginSucceeded are
                    // replayed through reLogin. On a mismatch the user only sees a toast, and the
                    // current session is left as it was.
                    if (user.getAppUid() == uidReturn) {
                        //uid 一致，重新登录原账号
                        LoginController loginController = (LoginController) SdkContext.getInstance().getHandler(0);
                        // loginParams holds the map that onLoginSucceeded copied from the
                        // strategy, plus any verification keys added since.
                        loginController.reLogin(loginParams, null, currentStrategy);
                    } else {
                        //uid不同，给提示
                        Toast.makeText(UILessDomesticResetLoginActivity.this, getString(R.string.lilith_sdk_sp_uiless_domestic_userid_mismatching), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * 验证码展示结果回调
     *
     * @see VerifyLauncher.VerifyStateListener
     */
    public VerifyLauncher.VerifyStateListener captchaListener = new VerifyLauncher.VerifyStateListener() {
        /** 验证码验证失败 */
        @Override
        public void onStateChanged(String errorCode) {
            // A "qq" code reopens the same captcha. Any other code replays the login with the
            // current params, but only after a strategy has reported success.
            if ("qq".equals(errorCode)) {
                VerifyLauncher.getInstance().startVerify(UILessDomesticResetLoginActivity.this, "qq", "", "", captchaListener);
            } else {
                if (loginParams != null && currentStrategy != null) {
                    LoginController loginController = (LoginController) SdkContext.getInstance().getHandler(0);
                    loginController.reLogin(loginParams, null, currentStrategy);
                }
            }
        }

        /** 验证码验证成功 */
        @Override
        public void onVerifyResult(String tenantId, String verifyToken, String verifyCode) {
            // For the "qq" tenant, both values must be non-empty or the captcha is shown again.
            // Any other tenant's pair is stored under the faceid order keys.
            if ("qq".equals(tenantId)) {
                if (TextUtils.isEmpty(verifyToken) || TextUtils.isEmpty(verifyCode)) {
                    VerifyLauncher.getInstance().startVerify(UILessDomesticResetLoginActivity.this, "qq", "", "", captchaListener);
                    return;
                }

                // These keys stay in loginParams until the next onLoginSucceeded clears the map,
                // so a later reLogin sends them as well.
                loginParams.put("captcha_ticket", verifyToken);
                loginParams.put("captcha_randstr", verifyCode);
            } else {
                loginParams.put("faceid_order_id", verifyToken);
                loginParams.put("faceid_order_sign", verifyCode);
            }

            LoginController loginController = (LoginController) SdkContext.getInstance().getHandler(0);
            loginController.reLogin(loginParams, null, currentStrategy);
        }
    };

    /**
     * Maps each server error code to a next step. The codes that lead to verification reopen a
     * verifier whose result comes back through captchaListener and ends in another reLogin.
     */
    private void handleLoginError(int errorCode, Map<String, String> extras, JSONObject errMsg) {
        switch (errorCode) {
            // Sends the user to UILessDomesticLoginActivity and closes this screen.
            case ErrorConstants.ERR_SERVER_USER_DEVICEID_USED:
                Intent nextIntent;
                nextIntent = new Intent(this, UILessDomesticLoginActivity.class);
                startActivity(nextIntent);
                finish();
                break;
            case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID:
            case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID_FAIL:
                // The whole error JSON is handed to the verifier as a string under "verify_parm".
                // A null errMsg starts nothing.
                if (errMsg != null) {
                    Intent intent = new Intent();
                    intent.putExtra("sdk_verify_tag", true);
                    intent.putExtra("verify_parm", errMsg.toString());
                    VerifyLauncher.getInstance().startVerify(UILessDomesticResetLoginActivity.this, intent, captchaListener);
                }
                break;
            case ErrorConstants.ERR_SERVER_USER_NEED_CAPTCHA:
                // Opens the "qq" tenant captcha with empty extra arguments.
                // captchaListener.onVerifyResult adds the ticket to loginParams and retries.
                VerifyLauncher.getInstance().startVerify(this, "qq", "", "", captchaListener);
                break;
            case ErrorConstants.ERR_SERVER_USER_CAPTCHA_FAIL:
                // Shows a long toast first, then reopens the same captcha so the user can try
                // again.
                ToastHelper.makeText(UILessDomesticResetLoginActivity.this, R.string.lilith_sdk_sp_uiless_domestic_captche_fail, Toast.LENGTH_LONG).show();
                VerifyLauncher.getInstance().startVerify(this, "qq", "", "", captchaListener);
                break;
            case ErrorConstants.ERR_SERVER_DEVICE_IS_EMULATOR: //需要重新扫码登录
                // Sends the user to the QR code screen and closes this one.
                startActivity(new Intent(this, UILessDomesticQRCodeActivity.class));
                finish();
                break;
            case ErrorConstants.ERR_SERVER_NO_IDENTITY_INFO:
            case ErrorConstants.ERR_SERVER_FACE_ID_IDENTITY:
            case ErrorConstants.ERR_SERVER_FACE_DEVICE_UNSUPPORTED:
            case ErrorConstants.ERR_SERVER_FACE_ID_APPLY_LIMIT:
                if (errMsg != null) {
                    // Reads the nested "error" object. When "code" is missing inside it, the fixed
                    // default is passed to PayErrorHandler instead. Without a nested object
                    // nothing is shown.
                    JSONObject sub = errMsg.optJSONObject("error");
                    if (sub != null) {
                        int errorCode2 = sub.optInt("code", 213);
                        PayErrorHandler.handleError(this, errorCode2);
                    }
                }
                break;
            default:
                // Every unlisted code shows the generic reset-login failure toast.
                Toast.makeText(this, getString(R.string.lilith_sdk_sp_uiless_domestic_reset_login_fail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prevent screen capture
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // The layout is chosen by isLandscape, not by the isPortrait overrides above.
        int layoutId = !isLandscape() ? R.layout.lilith_sdk_sp_uiless_domestic_reset_login_portrait : R.layout.lilith_sdk_sp_uiless_domestic_reset_login_landscape;
        setContentView(layoutId);
        setNotchPadding(new Rect(0, 0, 0, 0));
        // The padding is cleared and the notch content is set up on this root before the form
        // views are looked up.
        ViewGroup rootView = (ViewGroup) findViewById(R.id.rl_domestic_bind_safe);
        super.setupNotchContent(rootView, R.color.lilith_portrait_bg_color_3);

        //绑定，此处注意，绑定没有密码参数
        PhoneBindPresenter.PhoneBindViews phoneBindViews = new PhoneBindPresenter.PhoneBindViews();
        phoneBindViews.phoneInput = (EditText) findViewById(R.id.et_domestic_phone_number);
        phoneBindViews.codeInput = (EditText) findViewById(R.id.et_domestic_vercode);
        phoneBindViews.errorTip = (TextView) findViewById(R.id.tv_domestic_phone_err_tip);
        phoneBindViews.getCodeButton = (Button) findViewById(R.id.btn_domestic_get_vercode);
        phoneBindViews.submitButton = (Button) findViewById(R.id.btn_domestic_submit);
        // This activity is the presenter's listener, so it receives onGetVerifyCodeClicked and
        // onSubmit.
        phoneVerifyController = new PhoneBindPresenter(this, phoneBindViews, 0, this);
        //end bind
        closeView = (ImageView) findViewById(R.id.iv_domestic_bind_close);
        otherTypeView = (TextView) findViewById(R.id.tv_domestic_reset_login_other_type);
        qqButton = (Button) findViewById(R.id.btn_domestic_reset_login_phone_qq);
        wechatButton = (Button) findViewById(R.id.btn_domestic_reset_login_phone_wechat);
        weiboButton = (Button) findViewById(R.id.btn_domestic_reset_login_phone_weibo);
        closeView = (ImageView) findViewById(R.id.iv_domestic_bind_close);
        phoneVerificationLayout = (LinearLayout) findViewById(R.id.ll_domestic_phone_verification);
        versionText = (TextView) findViewById(R.id.tv_buttom_version);

        // Each listener wraps this activity, so every tap reaches onClick below.
        qqButton.setOnClickListener(new DebouncedClickListener(this));
        wechatButton.setOnClickListener(new DebouncedClickListener(this));
        weiboButton.setOnClickListener(new DebouncedClickListener(this));
        closeView.setOnClickListener(new DebouncedClickListener(this));
        // Each entry's visibility follows the current user's linked login types. Only the weibo
        // strategy is built up front; QQ and WeChat strategies are built per click.
        UserManager userSession = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = userSession.getCurrentUser();

        if (user.userInfo.containsLoginType(LoginType.TYPE_WECHAT_LOGIN)) {
            wechatButton.setVisibility(View.VISIBLE);
        } else {
            wechatButton.setVisibility(View.GONE);
        }

        if (user.userInfo.containsLoginType(LoginType.TYPE_QQ_LOGIN)) {
            qqButton.setVisibility(View.VISIBLE);
        } else {
            qqButton.setVisibility(View.GONE);
        }
        if (user.userInfo.containsLoginType(LoginType.TYPE_WEIBO_LOGIN)) {
            weiboButton.setVisibility(View.VISIBLE);
            weiboStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WEIBO_LOGIN, this);
        } else {
            weiboButton.setVisibility(View.GONE);
        }

        if (user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)) {
            phoneVerificationLayout.setVisibility(View.VISIBLE);
            // Pins the version text to the top when the phone form is shown.
            versionText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            phoneVerificationLayout.setVisibility(View.GONE);
        }

        // Taken together with the next check, the other-type link stays visible only when the user
        // holds mobile login and at least one third-party type. For example, mobile alone hides
        // it, and mobile plus QQ keeps it.
        if (!user.userInfo.containsLoginType(LoginType.TYPE_QQ_LOGIN) &&
                !user.userInfo.containsLoginType(LoginType.TYPE_WECHAT_LOGIN) &&
                !user.userInfo.containsLoginType(LoginType.TYPE_WEIBO_LOGIN)) {
            otherTypeView.setVisibility(View.GONE);
        }

        if (!user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)) {
            otherTypeView.setVisibility(View.GONE);
        }

        thirdPartyLayout = (LinearLayout) findViewById(R.id.lilith_sdk_sp_uiless_domestic_reset_third);
        // When this config flag is true (it defaults to false), the whole third-party area is
        // hidden, whatever the per-button checks above chose.
        if (AppUtils.getConfigValue(this, "lilith_sdk_is_vest", false)) {
            thirdPartyLayout.setVisibility(View.GONE);
        }

        // Tracking event for this screen being shown.
        LLog.tr("page_resetlogin");
        // Paired with unregisterCallback in onDestroy.
        registerCallback(loginObserver, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is also forwarded to VerifyLauncher after the base class has handled it.
        VerifyLauncher.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The close button finishes at once. Any other registered view, which is one of the three
        // login buttons, must be confirmed first.
        if (view == closeView) {
            finish();
        } else {
            showResetConfirmDialog(view);
        }
    }

    /**
     * Only the positive button starts a login. Cancelling, or dismissing through setCancelable,
     * leaves everything unchanged.
     */
    private void showResetConfirmDialog(final View view) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.lilith_sdk_sp_uiless_domestic_reset_login_hint);
        builder.setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton(R.string.lilith_sdk_domestic_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                startThirdPartyLogin(view);
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Picks the strategy for the tapped button and starts it with a loginInfo map that always
     * carries reset_login_flag set to "1". A null strategy or an unknown view returns without
     * starting anything.
     */
    private void startThirdPartyLogin(View view) {
        LLog.d(LOG_TAG, "clickEvent");
        BaseLoginStrategy strategy = null;
        Map<String, String> loginInfo = new HashMap<>();
        loginInfo.put("reset_login_flag", "1");
        if (view == qqButton) {
            LLog.tr("click_resetlogin_reset", "reset_login", "Type=QQ");
            strategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QQ_LOGIN, this);
            if (strategy == null) {
                return;
            }
            // The empty map is a placeholder until onLoginSucceeded stores the real login info
            // under the same type.
            strategyCache.put(LoginType.TYPE_QQ_LOGIN, new Pair<>(strategy, new HashMap<String, String>()));
        } else if (view == wechatButton) {
            LLog.tr("click_resetlogin_reset", "reset_login", "Type=WeChat");
            strategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WECHAT_LOGIN, this);
            if (strategy == null) {
                return;
            }
            strategyCache.put(LoginType.TYPE_WECHAT_LOGIN, new Pair<>(strategy, new HashMap<String, String>()));
        } else if (view == weiboButton) {
            if (weiboStrategy == null) {
                return;
            }
            strategy = weiboStrategy;
            strategyCache.put(LoginType.TYPE_WEIBO_LOGIN, new Pair<>(strategy, new HashMap<String, String>()));
        } else {
            return;
        }
        // The result arrives in onLoginSucceeded or onLoginFailed, because this activity was passed as
        // the listener.
        strategy.startLogin(null, loginInfo);

    }

    @Override
    public void onLoginSucceeded(int action, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
        if (strategy != null) {
            strategyCache.put(strategy.getType(), new Pair<>(strategy, loginInfo));
        }
        currentStrategy = strategy;
        // Clearing the map before copying drops the verification keys from the earlier attempt. A
        // null loginInfo leaves the map empty.
        loginParams.clear();
        if (loginInfo != null) {
            loginParams.putAll(loginInfo);
        }
    }

    @Override
    public void onLoginFailed(int error, Map<String, String> loginType, BaseLoginStrategy strategy) {
        // Only logs: the loading view and the user are left as they were.
        LLog.d(LOG_TAG, "pre login onFail...error=" + error);
    }

    private void sendLoginFailBroadcast(LoginType type, int errorCode) {
        // The broadcast action is the SDK directory name. The extras carry a fixed type of 3,
        // success=false, the login type and the error code.
        Intent oldIntent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        oldIntent.putExtra("type", 3);
        oldIntent.putExtra("success", false);
        oldIntent.putExtra("login_type", type);
        oldIntent.putExtra("", errorCode);
        sendBroadcast(oldIntent);
    }

    @Override
    public void onDestroy() {
        // The loading view is hidden before super.onDestroy, and the observer is unregistered
        // after it, so each call to registerCallback in onCreate is matched.
        hideLoading();
        super.onDestroy();
        unregisterCallback(loginObserver);
        verifyCodeRequestCount = 0;
    }

    @Override
    public void onGetVerifyCodeClicked() {
        // Each tap adds one, so the logged counts run 1, 2, 3 and so on for the life of this
        // activity.
        verifyCodeRequestCount++;
        LLog.tr("click_resetlogin_getsms_verify_code", "reset_login", "count=" + verifyCodeRequestCount);
    }

    @Override
    public void onSubmit(int i, final Map<String, String> loginInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.lilith_sdk_sp_uiless_domestic_reset_login_hint);
        builder.setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton(R.string.lilith_sdk_domestic_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mobileStrategy = StrategyRegistry.createLoginStrategy(UILessDomesticResetLoginActivity.this, LoginType.TYPE_MOBILE_LOGIN, UILessDomesticResetLoginActivity.this);
                if (mobileStrategy != null) {
                    showMessage(UILessDomesticResetLoginActivity.this, getString(R.string.lilith_sdk_domestic_loading));
                    // The phone info is set on the strategy before startLogin. Its result reaches
                    // onLoginSucceeded and then the server callbacks in loginObserver.
                    mobileStrategy.setLoginInfo(loginInfo);
                    mobileStrategy.startLogin();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * These static helpers let the anonymous callbacks and other code reach instance members.
     * hideLoading and hideLoadingOnFail both just call activity.hideLoading().
     */
    public static void hideLoading(UILessDomesticResetLoginActivity activity) {
        activity.hideLoading();
    }

    public static void hideLoadingOnFail(UILessDomesticResetLoginActivity activity) {
        activity.hideLoading();
    }

    public static void handleLoginError(UILessDomesticResetLoginActivity activity, int errorCode, Map extras, JSONObject errMsg) {
        activity.handleLoginError(errorCode, extras, errMsg);
    }

    /**
     * Returns the value just stored, which is also how setLastResponse behaves.
     */
    public static BaseLoginStrategy setMobileStrategy(UILessDomesticResetLoginActivity activity, BaseLoginStrategy baseLoginStrategy) {
        activity.mobileStrategy = baseLoginStrategy;
        return activity.mobileStrategy;
    }

    public static void sendLoginFailBroadcast(UILessDomesticResetLoginActivity activity, LoginType type, int errorCode) {
        activity.sendLoginFailBroadcast(type, errorCode);
    }

    public static JSONObject setLastResponse(UILessDomesticResetLoginActivity activity, JSONObject lastResponse) {
        activity.lastResponse = lastResponse;
        return activity.lastResponse;
    }

    public static void showMessage(UILessDomesticResetLoginActivity activity, String message) {
        activity.showLoading(message);
    }

    /**
     * Calls the same path as a confirmed button tap, without showing the dialog.
     */
    public static void startThirdPartyLogin(UILessDomesticResetLoginActivity activity, View view) {
        activity.startThirdPartyLogin(view);
    }

    public static BaseLoginStrategy getCurrentStrategy(UILessDomesticResetLoginActivity activity) {
        return activity.currentStrategy;
    }

    /**
     * Returns the live map, not a copy, so changes by the caller reach the next reLogin.
     */
    public static Map getLoginParams(UILessDomesticResetLoginActivity activity) {
        return activity.loginParams;
    }

    public static VerifyLauncher.VerifyStateListener getCaptchaListener(UILessDomesticResetLoginActivity activity) {
        return activity.captchaListener;
    }

    public static BaseLoginStrategy getMobileStrategy(UILessDomesticResetLoginActivity activity) {
        return activity.mobileStrategy;
    }

    /**
     * Pauses the phone form's presenter with the activity. onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (phoneVerifyController != null) {
            phoneVerifyController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (phoneVerifyController != null) {
            phoneVerifyController.resume();
        }
    }
}
