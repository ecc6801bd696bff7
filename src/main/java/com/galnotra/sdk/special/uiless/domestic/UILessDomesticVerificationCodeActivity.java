/*
 * Shows a phone-number-and-code screen that either binds mobile credentials to the current account
 * (action type 4) or logs in with them (action type 6). The phone number, origin and action type
 * come in as intent extras, and a prefilled number starts the presenter's countdown at creation.
 * The presenter reports taps back through onGetVerifyCodeClicked and onSubmit. onSubmit builds a
 * mobile login strategy and starts a bind or a login. Results arrive through two callbacks
 * registered in onResume and unregistered in onDestroy. When the server asks for a face or captcha
 * check, VerifyLauncher runs it and its result re-runs login with the saved params plus the
 * verification fields.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.PhoneBindPresenter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyLauncher;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.VersionActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessDomesticVerificationCodeActivity extends VersionActivity implements View.OnClickListener, BaseLoginStrategy.LoginListener, PhoneBindPresenter.PhoneBindListener
{

    public static final String VERIFICATION_CODE_TAG = "VerificationCod";
    public ViewGroup bindSafeLayout;
    public TextView titleText;
    public TextView contentText;
    public ImageView closeButton;

    /**
     * Created in onCreate, so the lifecycle methods below null-check it in case they run before it
     * exists.
     */
    public PhoneBindPresenter verifyCodeController;
    public Activity activity;
    /**
     * Copy of the params from the latest submit. Verification results add fields to it and it is
     * sent again, so it carries state across retries until the next submit clears it.
     */
    public Map<String, String> extraParams = new HashMap<>();
    /**
     * Counts get-code taps for the trace log only, and is never reset while this activity lives.
     */
    public int switchAccountClickCount = 0;
    /**
     * Read from the "action_type" extra, defaulting to 0. Only 4 (bind) and 6 (login) change the
     * title or make onSubmit start a request.
     */
    public int actionType;
    /**
     * Assigned in onSubmit and reused by verifyCallback, so a verification result is expected only
     * after a submit has set it.
     */
    public BaseLoginStrategy loginStrategy;
    //无UI登陆/绑定/切账号成功来源
    public int fromSource;
    /**
     * Holds the face-check failure response body as a string, which is also sent to the verifier.
     */
    public String verifyParam;

    @Override
    public boolean isPortraitLayout() {
        return true;
    }

    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // FLAG_SECURE keeps this window, which shows the phone number and code, out of screenshots
        // and non-secure displays.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();

        String phoneInputStr = "";
        String sendText = "";
        // With no intent, the phone and sent-to text stay empty, so the countdown below is not
        // started.
        if (null != intent) {
            phoneInputStr = intent.getStringExtra("phone");
            fromSource = intent.getIntExtra("from", 0);
            actionType = intent.getIntExtra("action_type", 0);
            sendText = getString(R.string.lilith_sdk_sp_uiless_domestic_verification_code_send_num, phoneInputStr);
        }

        // The layout follows isLandscape(), not the fixed portrait answers above.
        setContentView(!isLandscape() ? R.layout.lilith_sdk_sp_uiless_domestic_verification_code_portrait : R.layout.lilith_sdk_sp_uiless_domestic_verification_code_landscape);
        Rect insets = new Rect(0, 0, 0, 0);
        // All-zero insets are passed, so no extra notch padding is requested here.
        setNotchPadding(insets);

        bindSafeLayout = (ViewGroup) findViewById(R.id.rl_domestic_bind_safe);
        super.setupNotchContent(bindSafeLayout, R.color.lilith_portrait_bg_color_3);

        PhoneBindPresenter.PhoneBindViews verifyCodeViews = new PhoneBindPresenter.PhoneBindViews();
        verifyCodeViews.phoneInput = (EditText) findViewById(R.id.et_domestic_phone_number);
        verifyCodeViews.phoneInput.setText(phoneInputStr);
        verifyCodeViews.codeInput = (EditText) findViewById(R.id.et_domestic_vercode);
        verifyCodeViews.errorTip = (TextView) findViewById(R.id.tv_domestic_phone_err_tip);
        verifyCodeViews.getCodeButton = (Button) findViewById(R.id.btn_domestic_get_vercode);
        verifyCodeViews.submitButton = (Button) findViewById(R.id.btn_domestic_submit);

        // 添加关闭 逻辑
        closeButton = (ImageView) findViewById(R.id.iv_domestic_verCode_close);
        closeButton.setOnClickListener(new DebouncedClickListener(this));

        // The presenter receives the input views and this activity as its listener, which is how
        // onSubmit and onGetVerifyCodeClicked get called.
        verifyCodeController = new PhoneBindPresenter(this, verifyCodeViews, 0, this);

        titleText = (TextView) findViewById(R.id.tv_domestic_bind_title);
        // For action types other than 4 and 6, the title keeps the layout's own text.
        if (actionType == 4) {
            titleText.setText("账号绑定");
        } else if (actionType == 6) {
            titleText.setText("登录已有账号");
        }

        contentText = (TextView) findViewById(R.id.tv_domestic_bind_content_text);
        // The countdown runs only when the sent-to text was built from the intent's phone number.
        if (!TextUtils.isEmpty(sendText)) {
            contentText.setText(sendText);
            verifyCodeController.startCountdown(phoneInputStr);
        }

    }

    @Override
    public void onDestroy() {
        // Hides any loading dialog before teardown so it does not outlive the window.
        hideLoading();
        super.onDestroy();
        // Pairs with the registrations in onResume.
        unregisterCallback(loginListener);
        unregisterCallback(bindListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (verifyCodeController != null) {
            // Pauses the presenter's countdown while the screen is hidden; onResume resumes it.
            verifyCodeController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (verifyCodeController != null) {
            verifyCodeController.resume();
        }

        // Both result callbacks are registered on every resume and removed only in onDestroy.
        registerCallback(loginListener, 0);
        registerCallback(bindListener, 0);
    }

    @Override
    public void onGetVerifyCodeClicked() {
        // The log carries the running total, so the third tap sends "count=3".
        switchAccountClickCount++;

        LLog.reportTraceLog("click_switch_account_getsms_verifycode", "login", "count=" + switchAccountClickCount);
    }

    @Override
    public void onSubmit(int errorCode, Map<String, String> params) {
        // Clearing before copying drops fields from an earlier attempt, such as old captcha
        // tickets, before the new params are stored.
        extraParams.clear();
        extraParams.putAll(params);
        // A new mobile strategy is made on each submit. If it is null, nothing starts and no
        // loading dialog appears.
        loginStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_MOBILE_LOGIN, this);
        if (actionType == 4) {
            if (loginStrategy != null) {
                showLoading(getString(R.string.lilith_sdk_domestic_loading));
                // A bind first sets the params on the strategy and then calls startBind. A login
                // instead passes the params directly to startLogin.
                loginStrategy.setLoginInfo(params);
                loginStrategy.startBind();
            }
        } else if (actionType == 6) {
            if (loginStrategy != null) {
                showLoading(getString(R.string.lilith_sdk_domestic_loading));
                loginStrategy.startLogin(null, params);
            }
        }
    }

    @Override
    public void onLoginFailed(int errorCode, Map<String, String> params, BaseLoginStrategy loginStrategy) {
        // A strategy-level failure only hides loading and broadcasts the failure, with no error
        // shown here.
        hideLoading();
        LoginBroadcaster.sendLoginFailedBroadcast(this);
    }

    @Override
    public void onLoginSucceeded(int errorCode, Map<String, String> params, BaseLoginStrategy loginStrategy) {
        // Only hides loading. The follow-up work happens in the registered callbacks below.
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        }
    }

    /**
     * Handles bind results: on failure it shows the error and broadcasts login failure, and on
     * success it routes by identity status and origin.
     */
    public final BindCallback loginListener = new BindCallback() {

        @Override
        public void onBindFailed(int errorCode, Map<String, String> params, JSONObject httpResponseBody) {
            hideLoading();
            // The login type parsed from the params selects how PayErrorHandler presents the
            // error.
            LoginType type = ActionNames.ApiEndpoints.parseLoginType(params);
            PayErrorHandler.handleError(UILessDomesticVerificationCodeActivity.this, errorCode, type);
            LoginBroadcaster.sendLoginFailedBroadcast(UILessDomesticVerificationCodeActivity.this);
        }

        @Override
        public void onBindSucceeded(int errorCode, Map<String, String> params, JSONObject httpResponseBody) {
            hideLoading();

            UserManager manager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            User user = manager.getCurrentUser();

            // An unidentified user is sent to the identity screen with the same origin. Otherwise,
            // origin 6 sends the switch-account broadcast and returns, because notifySwitchAccount
            // already closes every activity. Other origins broadcast bind success.
            if (!user.userInfo.isIdentified()) {
                Intent intent = new Intent(UILessDomesticVerificationCodeActivity.this, UILessDomesticIdentifyActivity.class);
                intent.putExtra("from", fromSource);
                startActivity(intent);
            } else {
                if (fromSource == 6) {
                    notifySwitchAccount(user);
                    return;
                }
                LoginBroadcaster.sendBindSuccessBroadcastAndClose(UILessDomesticVerificationCodeActivity.this, false);
            }
            finish();
        }
    };

    /**
     * Handles login results. Verification-required errors start a check instead of showing an
     * error.
     */
    public final LoginCallback bindListener = new LoginCallback() {
        @Override
        public void onLoginFailed(int errorCode, Map<String, String> params, JSONObject jsonObject) {
            LoginType type = ActionNames.ApiEndpoints.parseLoginType(params);
            hideLoading();
            switch (errorCode) {
                // For face-check errors, the full response body is passed to the verifier as
                // "verify_parm".
                case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID:
                case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID_FAIL:
                    Intent intent = new Intent();
                    intent.putExtra("sdk_verify_tag", true);
                    verifyParam = jsonObject.toString();
                    intent.putExtra("verify_parm", verifyParam);
                    VerifyLauncher.getInstance()
                            .startVerify(UILessDomesticVerificationCodeActivity.this, intent, verifyCallback);
                    break;
                // For captcha errors, verification starts with the "qq" tag and empty extra
                // values.
                case ErrorConstants.ERR_SERVER_USER_NEED_CAPTCHA:
                case ErrorConstants.ERR_SERVER_USER_CAPTCHA_FAIL:
                    VerifyLauncher.getInstance().startVerify(UILessDomesticVerificationCodeActivity.this,
                            "qq", "", "", verifyCallback);
                    break;
                default:
                    // Other errors go only to PayErrorHandler, with no failure broadcast, unlike a
                    // bind failure.
                    PayErrorHandler.handleError(UILessDomesticVerificationCodeActivity.this, errorCode, type);
                    break;
            }
        }

        @Override
        public void onLoginSuccess(int errorCode, Map<String, String> params, JSONObject httpResponseBody) {
            hideLoading();
            LoginBroadcaster.sendLoggedInBroadcast(UILessDomesticVerificationCodeActivity.this);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so VerifyLauncher can finish the check and call
        // verifyCallback.
        VerifyLauncher.getInstance().onActivityResult(UILessDomesticVerificationCodeActivity.this, requestCode, resultCode, data);
    }

    /**
     * Receives verification outcomes and resubmits the login with the saved params plus the new
     * fields.
     */
    public VerifyLauncher.VerifyStateListener verifyCallback = new VerifyLauncher.VerifyStateListener() {
        @Override
        public void onVerifyResult(String errorCode, String errorMsg, String text1) {
            // A "qq" result carries two captcha values. If either is empty, the captcha is started
            // again instead of submitting.
            if ("qq".equals(errorCode)) {
                if (TextUtils.isEmpty(errorMsg) || TextUtils.isEmpty(text1)) {
                    VerifyLauncher.getInstance()
                            .startVerify(UILessDomesticVerificationCodeActivity.this, "qq", "", "", verifyCallback);
                    return;
                }
                extraParams.put("captcha_ticket", errorMsg);
                extraParams.put("captcha_randstr", text1);
                showLoading(getString(R.string.lilith_sdk_domestic_loading));
            } else {
                // Any other result is treated as a face check, and its two values are stored as
                // the order id and sign.
                extraParams.put("faceid_order_id", errorMsg);
                extraParams.put("faceid_order_sign", text1);
                showLoading(getString(R.string.lilith_sdk_domestic_loading));
            }
            // Both branches resubmit through startLogin, whatever the actionType.
            loginStrategy.startLogin(null, extraParams);
        }

        @Override
        public void onStateChanged(String eventName) {
            // A "qq" event restarts the captcha. Any other event resubmits the login with the
            // current extraParams unchanged.
            if ("qq".equals(eventName)) {
                VerifyLauncher.getInstance()
                        .startVerify(UILessDomesticVerificationCodeActivity.this, "qq", "", "", verifyCallback);
            } else {
                showLoading(getString(R.string.lilith_sdk_domestic_loading));
                loginStrategy.startLogin(null, extraParams);
            }
        }
    };

    /**
     * Sends a type-3 broadcast limited to this app's package, carrying uid, token and login type.
     * A null user sends the failure broadcast instead. Either way, every SDK activity is then
     * finished.
     */
    private void notifySwitchAccount(User user) {
        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
        } else {
            notifySwitchAccountFailed(LoginType.TYPE_NONE, -1);
        }
        BaseActivity.finishAllActivities();
    }

    /**
     * 这个没有登陆成功
     */
    private void notifySwitchAccountFailed(LoginType loginType, int action) {
        // Uses the same action and type as the success broadcast, but carries success=false and
        // the given login type and action code.
        final Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", action);
        sendBroadcast(intent);
    }


}
