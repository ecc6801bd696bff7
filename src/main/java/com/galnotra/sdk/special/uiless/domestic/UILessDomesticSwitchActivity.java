/*
 * Lets a player switch to another account without the usual login UI, either by phone number or by
 * re-authenticating with QQ, WeChat or Weibo. A third-party button, or submit once the privacy
 * agreement is accepted, leads to a UID lookup. accountCallback then either shows a no-account
 * dialog or calls switchLogin. switchLogin rewrites the params and either opens the
 * verification-code screen (mobile) or calls the login controller. loginResultCallback answers
 * captcha and face-ID errors by starting verification with captchaListener, which retries the
 * switch from fields switchLogin saved. Both callbacks are registered only between onResume and
 * onPause.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.widget.ProtocolWidgetNew;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.VerifyLauncher;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.AccountQueryCallback;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.LoginController;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UidQueryHandler;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全无UI模式下的切换账号页面
 */
@NotifyLifeCycle
public class UILessDomesticSwitchActivity extends PrivacyCheckStateBaseActivity implements
        View.OnClickListener {
    public static final String TAG = "UILessDomesticSwitchActivity";

    public Button qqButton;
    public Button wechatButton;
    public Button weiboButton;
    public Button otherFunctionButton;
    public Button submitButton;
    public ImageView backImage;

    public TextView titleView;
    public TextView contentView;
    public TextView phoneErrorView;

    public LinearLayout thirdPartyLayout;

    public EditText phoneInput;
    /**
     * Read from phoneInput on submit; switchLogin later hands it to the verification-code screen,
     * so a mobile switch relies on it being set first.
     */
    public String phoneNumber;

    /**
     * These five fields record the arguments of the last switchLogin call so captchaListener can
     * retry the same switch after verification; they stay null until switchLogin has run once.
     */
    public LoginType loginType;
    public Map<String, String> loginParams;
    public Map<String, String> extraParams;
    public JSONObject loginResult;
    public BaseLoginStrategy loginStrategy;
    public Context context;

    /**
     * Filled by reAuth, keyed by each strategy's own type; accountCallback fetches the strategy
     * for the queried type here. A later reAuth of the same type replaces the entry, and mobile
     * lookups never add one, so their lookup gets null.
     */
    public final Map<LoginType, BaseLoginStrategy> strategies = new HashMap<LoginType, BaseLoginStrategy>();

    /**
     * Taken from the "from" extra, default 0. Value 2 changes the title and adds tracking; value 5
     * makes leaving the page broadcast fromState.
     */
    public int fromType = 0;
    /**
     * Stays -1 when the "from_state" extra is absent; it is only sent out in the source-5
     * broadcast.
     */
    public int fromState = -1;

    /**
     * Set to the full JSON of the last face-ID failure response; nothing in this class reads it
     * back.
     */
    public String verifyToken;

    /**
     * Login params of the last non-mobile switch, replayed by captchaListener when a non-"qq"
     * verification fails. It is cleared first, so keys from earlier attempts are not replayed.
     */
    public Map<String, String> loginParamsCache = new HashMap<String, String>();

    /**
     * Built once in onCreate, only when Weibo is enabled, and reused by every Weibo click; QQ and
     * WeChat get a fresh strategy per click instead.
     */
    public BaseLoginStrategy weiboStrategy;

    /**
     * Clicks arrive through DebouncedClickListener wrappers. QQ, WeChat, Weibo and submit first
     * require the inherited agreed flag; back and the other-function button skip that check.
     */
    @Override
    public void onClick(View v) {
        if (v == qqButton || v == wechatButton ||
                v == submitButton || v == weiboButton) {
            // Without agreement the protocol dialog opens and the click ends here, so no page
            // tracking is sent either.
            if(!agreed) {
                PrivacyCheckStateBaseActivity.startProtocolDialog((Activity) this);
                return;
            }
        }
        if (v == qqButton) {
            reAuth(LoginType.TYPE_QQ_LOGIN, null);
        } else if (v == wechatButton) {
            reAuth(LoginType.TYPE_WECHAT_LOGIN, null);
        } else if (v == weiboButton) {
            reAuth(LoginType.TYPE_WEIBO_LOGIN, null);
        } else if (v == backImage) {
            // Opened from source 5, back broadcasts fromState on an action name derived from the
            // SDK context, exactly as onBackAction does, before finishing.
            if (fromType == 5) {
                String msgAction = ActionNames.SessionStorage.getSdkDirName(SdkContext.getInstance().getContext());
                Intent msgIntent = new Intent(msgAction);
                msgIntent.putExtra("type", fromState);
                SdkContext.getInstance().sendIntent(msgIntent);
            }
            finish();
        } else if (v == submitButton) {
            if (fromType == 2) {
                LLog.tr("click_switch_account_submit");
            }
            // An invalid number only shows the error tip; a valid one hides it and starts a UID
            // lookup of mobile type.
            phoneNumber = phoneInput.getText().toString();

            if (!PayErrorHandler.isValidPhoneNumber(UILessDomesticSwitchActivity.this, phoneNumber)) {
                phoneErrorView.setVisibility(View.VISIBLE);
                return;
            }
            phoneErrorView.setVisibility(View.GONE);
            queryMobileAccount(phoneNumber, LoginType.TYPE_MOBILE_LOGIN);
        } else if (v == otherFunctionButton) {
            // 切换TO切换页其他操作页面
            startActivity(new Intent(UILessDomesticSwitchActivity.this,
                    UILessDomesticFunctionActivity.class));
        }
        // Runs for every click that passed the agreement check, including back and other-function.
        LLog.tr("page_others", "switch", NotchActivity.getPageName(2));
    }

    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public boolean isPortraitLayout() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so verification screens started through VerifyLauncher from this
        // activity receive their outcome.
        VerifyLauncher.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window, and the phone number typed into it, out of screenshots and
        // non-secure displays.
        this.getWindow().addFlags(LayoutParams.FLAG_SECURE);

        context = this;

        // Picks the portrait or landscape layout from isLandscape(); both layouts must define
        // every view id looked up below, or the casts and listener calls fail.
        int orientation = isLandscape() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        setContentView(orientation == Configuration.ORIENTATION_PORTRAIT ?
                R.layout.lilith_sdk_sp_uiless_domestic_switch_portrait :
                R.layout.lilith_sdk_sp_uiless_domestic_switch_landscape);

        setNotchPadding(new Rect(0,0,0,0));
        View safeLayout = findViewById(R.id.rl_domestic_switch_safe);
        super.setupNotchContent((ViewGroup) safeLayout, R.color.lilith_portrait_bg_color_3);

        backImage = (ImageView) findViewById(R.id.iv_domestic_switch_back);
        qqButton = (Button)findViewById(R.id.btn_domestic_switch_qq);
        wechatButton = (Button)findViewById(R.id.btn_domestic_switch_wechat);
        weiboButton = (Button)findViewById(R.id.btn_domestic_switch_weibo);

        backImage.setOnClickListener(new DebouncedClickListener(this));

        titleView = (TextView) findViewById(R.id.tv_domestic_switch_title);
        phoneErrorView = (TextView) findViewById(R.id.tv_domestic_phone_err_tip);
        phoneInput = (EditText) findViewById(R.id.et_domestic_phone_number);
        contentView = (TextView) findViewById(R.id.tv_domestic_switch_content);
        otherFunctionButton = (Button) findViewById(R.id.btn_domestic_other_function);
        submitButton = (Button) findViewById(R.id.btn_domestic_submit);

        submitButton.setOnClickListener(new DebouncedClickListener(this));
        otherFunctionButton.setOnClickListener(new DebouncedClickListener(this));

        // The hasExtra checks keep the field defaults (0 and -1) when an extra is missing.
        if (getIntent().hasExtra("from")) {
            fromType = getIntent().getIntExtra("from", 0);
        }

        if (getIntent().hasExtra("from_state")) {
            fromState = getIntent().getIntExtra("from_state", -1);
        }

        if (fromType == 2) {
            titleView.setText(R.string.lilith_sdk_sp_uiless_domestic_switch_title);
            contentView.setText(R.string.lilith_sdk_sp_uiless_domestic_action_switch_msg);
            LLog.tr("page_switch_account", "switch", NotchActivity.getPageName(2));
        }

        // A disabled login type hides its button with INVISIBLE, which keeps the row spacing, and
        // attaches no click listener.
        if (!StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QQ_LOGIN)) {
            qqButton.setVisibility(View.INVISIBLE);
        } else {
            qqButton.setVisibility(View.VISIBLE);
            qqButton.setOnClickListener(new DebouncedClickListener(this));
        }

        if (!StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_WECHAT_LOGIN)) {
            wechatButton.setVisibility(View.INVISIBLE);
        } else {
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setOnClickListener(new DebouncedClickListener(this));
        }

        if (!StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_WEIBO_LOGIN)) {
            weiboButton.setVisibility(View.INVISIBLE);
        } else {
            weiboButton.setVisibility(View.VISIBLE);
            weiboButton.setOnClickListener(new DebouncedClickListener(this));
            // Only Weibo's strategy is created ahead of the click; reAuth uses this instance.
            weiboStrategy = createStrategy(LoginType.TYPE_WEIBO_LOGIN);
        }

        thirdPartyLayout = (LinearLayout) findViewById(R.id.lilith_sdk_sp_uiless_domestic_switch_thrid);

        // When this config flag is true, the whole third-party row is removed, leaving only phone
        // switching.
        if (AppUtils.getConfigValue(this, "lilith_sdk_is_vest", false)) {
            thirdPartyLayout.setVisibility(View.GONE);
        }
        // checkBox is an inherited field and must be bound before initCheckBox runs.
        checkBox = (ProtocolWidgetNew) findViewById(R.id.widget_protocol);
        initCheckBox();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, neither callback is registered, unlike the unbind screen, which keeps its
        // callback until onDestroy.
        unregisterCallback(accountCallback);
        unregisterCallback(loginResultCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        registerCallback(accountCallback, 0);
        registerCallback(loginResultCallback, 0);

        // Clears any loading indicator still shown when the user comes back to this screen.
        hideLoading();
    }

    /**
     * id is the phone number, type comes from loginType and auth_type is always mobile. The same
     * map is passed as both the query params and the extra params.
     */
    private void queryMobileAccount(final String phoneNumber, final LoginType loginType) {
        showLoading(getString(R.string.lilith_sdk_domestic_loading));
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", phoneNumber);
        params.put("type", String.valueOf(loginType.getLoginType()));
        params.put("auth_type", "" + LoginType.TYPE_MOBILE_LOGIN.getLoginType());
        ((UidQueryHandler) SdkContext.getInstance().getHandler(12)).
                queryUid(params, LoginType.TYPE_MOBILE_LOGIN, params);
    }

    /**
     * Every caller passes null params, so setLoginInfo is skipped. The strategy's listener, from
     * createStrategy, starts the UID lookup once authorization succeeds, and the strategy is kept
     * in strategies for accountCallback.
     */
    private void reAuth(final LoginType loginType, Map<String, String> loginParams) {
        BaseLoginStrategy loginStrategy = loginType == LoginType.TYPE_WEIBO_LOGIN ?
                weiboStrategy : createStrategy(loginType);
        if (loginStrategy != null) {
            if (loginParams != null) {
                loginStrategy.setLoginInfo(loginParams);
            }
            loginStrategy.startActionReAuth(0, null);
        }

        if (loginStrategy != null) {
            strategies.put(loginStrategy.getType(), loginStrategy);
        }
    }

    /**
     * Copies loginParams into switchParams, so the key renaming below leaves the saved loginParams
     * map as it was.
     */
    private void switchLogin(final LoginType loginType, final Map<String, String> loginParams,
                                   Map<String, String> extraParams, JSONObject loginResult,
                                   BaseLoginStrategy loginStrategy) {
        // Hidden again on the mobile branch below, or by loginResultCallback once the login call
        // answers.
        showLoading(getString(R.string.lilith_sdk_domestic_loading));
        this.loginType = loginType;
        this.loginParams = loginParams;
        this.extraParams = extraParams;
        this.loginResult = loginResult;
        this.loginStrategy = loginStrategy;

        Map<String, String> switchParams = new HashMap<String, String>();
        switchParams.putAll(loginParams);

        switch (loginType) {
        // WeChat takes its ids from the lookup response. Example: {id:"a"} with wx_id "b" and
        // wx_token "t" becomes {player_id:"b", pass:"t"}. Without wx_id, id stays as it is.
        case TYPE_WECHAT_LOGIN:
        {
            String wxid = null;
            String wxtoken = null;

            if (loginResult.has("wx_id")) {
                wxid = loginResult.optString("wx_id");
            }

            if (loginResult.has("wx_token")) {
                wxtoken = loginResult.optString("wx_token");
            }

            if (switchParams.containsKey("id") && wxid != null) {
                switchParams.remove("id");
                switchParams.put("player_id", wxid);
            }

            if (wxtoken != null) {
                switchParams.put("pass", wxtoken);
            }
            break;
        }
        // QQ and Weibo keep their own id value under player_id and take pass from extraParams.
        // Example: {id:"42", type:"1"} with pass "p" becomes {player_id:"42", type:"1", pass:"p"}.
        case TYPE_QQ_LOGIN:
        case TYPE_WEIBO_LOGIN:
        {
            if (switchParams.containsKey("id")) {
                switchParams.put("player_id", switchParams.remove("id"));
            }

            if (extraParams.containsKey("pass")) {
                String pass = extraParams.get("pass");
                switchParams.put("pass", pass);
            }
            break;
        }
        default:
            break;
        }

        // Mobile ends here: the verification-code screen gets phoneNumber and action_type 6, and
        // no login call is made from this page.
        if (loginType == LoginType.TYPE_MOBILE_LOGIN) {
            hideLoading();
            Intent verifyCodeIntent = new Intent(this, UILessDomesticVerificationCodeActivity.class);
            verifyCodeIntent.putExtra("phone", phoneNumber);
            verifyCodeIntent.putExtra("action_type", 6);

            startActivity(verifyCodeIntent);
            return;
        } else {
            // The cache holds the renamed switchParams, not the saved loginParams, which is the
            // form onStateChanged sends to login.
            loginParamsCache.clear();
            loginParamsCache.putAll(switchParams);

            ((LoginController) SdkContext.getInstance().getHandler(0)).
                    login(switchParams, null, loginStrategy);
        }
    }

    /**
     * Builds and shows the dialog inside a Runnable posted to the main looper, so it runs on the
     * UI thread whatever thread calls this method.
     */
    private void onUidQueryNotExists(final LoginType loginType) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Types not listed below keep the QQ message.
                int msg_id = R.string.lilith_sdk_sp_uiless_domestic_swith_qq_no_account_err;
                switch (loginType) {
                case TYPE_QQ_LOGIN:
                    msg_id = R.string.lilith_sdk_sp_uiless_domestic_swith_qq_no_account_err;
                    break;
                case TYPE_WECHAT_LOGIN:
                    msg_id = R.string.lilith_sdk_sp_uiless_domestic_swith_wechat_no_account_err;
                    break;
                case TYPE_MOBILE_LOGIN:
                    msg_id = R.string.lilith_sdk_sp_uiless_domestic_swith_mobile_no_account_err_ex;
                    break;
                case TYPE_WEIBO_LOGIN:
                    msg_id = R.string.lilith_sdk_sp_uiless_domestic_swith_weibo_no_account_err;
                    break;
                default:
                    break;
                }

                AlertDialog dlg = DialogFactory.createBuilder(UILessDomesticSwitchActivity.this)
                        .setCancelable(true).setMessage(msg_id)
                        .setNegativeButton(R.string.lilith_sdk_domestic_quit_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (null != dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            }
                        }).create();
                dlg.setCanceledOnTouchOutside(true);

                // The dialog is skipped once the activity is finishing; any exception from show is
                // logged instead of thrown.
                try {
                    if (!isFinishing()) {
                        dlg.show();
                    }
                } catch (Exception ex){
                    LLog.w(TAG, "onUidQueryNotExists:", ex);
                }
            }
        });

        // Third-party types also broadcast login-required with code -1, and this runs before the
        // posted dialog appears; mobile only gets the dialog.
        if (loginType != LoginType.TYPE_MOBILE_LOGIN) {
            LoginBroadcaster.sendLoginRequiredBroadcast(this, loginType, -1, false);
        }
    }

    /**
     * Failure broadcasts login-required with the strategy's code. Success with a player_id copies
     * id, pass, type and auth_type into lookup params and queries the UID, passing the whole
     * result map as extra params. Without player_id, a success is broadcast as login-required.
     */
    private BaseLoginStrategy createStrategy(final LoginType loginType) {
        return StrategyRegistry.createLoginStrategy(UILessDomesticSwitchActivity.this, loginType, new BaseLoginStrategy.LoginListener(){

            @Override
            public void onLoginFailed(int errcode, Map<String, String> loginParam, BaseLoginStrategy s) {
                LoginBroadcaster.sendLoginRequiredBroadcast(UILessDomesticSwitchActivity.this, loginType, errcode, false);
            }

            @Override
            public void onLoginSucceeded(int errorCode, Map<String,String> resultMap, BaseLoginStrategy s) {
                if (resultMap != null && resultMap.containsKey("player_id")) {
                    Map<String, String> params = new HashMap<String, String>();

                    if (resultMap.containsKey("player_id")) {
                        params.put("id", resultMap.get("player_id"));
                    }

                    if (resultMap.containsKey("pass")) {
                        params.put("pass", resultMap.get("pass"));
                    }

                    if (resultMap.containsKey("type")) {
                        params.put("type", resultMap.get("type"));
                    }

                    if (resultMap.containsKey("auth_type")) {
                        params.put("auth_type", resultMap.get("auth_type"));
                    }

                    showLoading(getString(R.string.lilith_sdk_domestic_loading));
                    ((UidQueryHandler) SdkContext.getInstance().getHandler(12)).
                            queryUid(params, loginType, resultMap);
                } else {
                    LoginBroadcaster.sendLoginRequiredBroadcast(UILessDomesticSwitchActivity.this, loginType, errorCode, false);
                }
            }
        });
     }


    public VerifyLauncher.VerifyStateListener captchaListener =
            new VerifyLauncher.VerifyStateListener() {
            // A qq state change restarts the captcha. Any other method replays login with
            // loginParamsCache and the saved strategy, without going through switchLogin again.
            @Override
            public void onStateChanged(String verifyMeth) {
                if ("qq".equals(verifyMeth)) {
                    VerifyLauncher.getInstance().startVerify(UILessDomesticSwitchActivity.this, verifyMeth, null, null, captchaListener);
                } else {
                    LoginController loginController = (LoginController) SdkContext.getInstance()
                            .getHandler(0);
                    loginController.login(loginParamsCache, null, loginStrategy);
                }
            }

            // qq results are captcha values; any other method's two keys are stored as the face-ID
            // order id and sign.
            @Override
            public void onVerifyResult(String verifyMeth, String key1, String key2) {
                if ("qq".equals(verifyMeth)) {
                    // An empty ticket or randstr restarts the captcha instead of retrying login.
                    if (TextUtils.isEmpty(key1) || TextUtils.isEmpty(key2)) {
                        VerifyLauncher.getInstance().startVerify(UILessDomesticSwitchActivity.this, verifyMeth, null, null, captchaListener);
                        return;
                    }
                    // The keys are added to the saved loginParams map itself, then switchLogin
                    // runs again and re-copies and renames it. For QQ, {id:"42"} becomes
                    // {player_id:"42", captcha_ticket, captcha_randstr}.
                    loginParams.put("captcha_ticket", key1);
                    loginParams.put("captcha_randstr", key2);
                } else {
                    loginParams.put("faceid_order_id", key1);
                    loginParams.put("faceid_order_sign", key2);
                }
                switchLogin(loginType, loginParams, extraParams, loginResult, loginStrategy);
            }
    };

    public final LoginCallback loginResultCallback = new LoginCallback() {
        // Loading is hidden first, so every branch below starts with no indicator shown.
        @Override
        public void onLoginFailed(int ret, final Map<String, String> resultData, JSONObject jsonData) {
            // The parsed type is used only by the default error branch.
            final LoginType type = ActionNames.ApiEndpoints.parseLoginType(resultData);
            LLog.d(TAG, "Login failed, errCode = " + ret);
            hideLoading();

            switch (ret) {
            // Both captcha errors start the qq captcha, with captchaListener receiving its state
            // and result.
            case ErrorConstants.ERR_SERVER_USER_NEED_CAPTCHA:
            case ErrorConstants.ERR_SERVER_USER_CAPTCHA_FAIL:
            {
                VerifyLauncher.getInstance().startVerify(UILessDomesticSwitchActivity.this, "qq", null, null, captchaListener);
                break;
            }
            // The whole failure JSON goes to the verifier as verify_parm and is also kept in
            // verifyToken.
            case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID:
            case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID_FAIL: {
                Intent verifyIntent = new Intent();
                verifyIntent.putExtra("sdk_verify_tag", true);
                String sdk_verify_str = jsonData.toString();
                verifyToken = sdk_verify_str;
                verifyIntent.putExtra("verify_parm", sdk_verify_str);

                VerifyLauncher.getInstance().startVerify(UILessDomesticSwitchActivity.this, verifyIntent, captchaListener);
                break;
            }
            // Reads sub_error.error.code, using 203 when the inner error object is absent.
            // Example: {"sub_error":{"error":{"code":5}}} shows error 5. Without sub_error nothing
            // is shown.
            case ErrorConstants.ERR_SERVER_USER_FORBIDDEN: {
                JSONObject errObj = jsonData.optJSONObject("sub_error");
                if (errObj != null) {
                    errObj.optString("app_uid","");
                    int subCode = errObj.optJSONObject("error") != null ? errObj.optJSONObject("error").optInt("code",203) : 203;
                    PayErrorHandler.handleError(UILessDomesticSwitchActivity.this, subCode);
                }
                break;
            }
            default:
                PayErrorHandler.handleError(UILessDomesticSwitchActivity.this, ret, type);
                break;
            }
        }

        // Success only hides loading and broadcasts the logged-in state; this page does not finish
        // itself here.
        @Override
        public void onLoginSuccess(int ret, Map<String, String> resultData, JSONObject jsonData) {
            hideLoading();
            LoginBroadcaster.sendLoggedInBroadcast(UILessDomesticSwitchActivity.this);
        }
    };

    /**
     * response 中 app_uid 不大于 0 时表示该账号不存在
     */
    public final AccountQueryCallback accountCallback = new AccountQueryCallback() {

        @Override
        public void onQuerySuccess(Map<String, String> loginParams, JSONObject response, LoginType loginType, Map<String, String> extraParams) {
            hideLoading();
            // A response without app_uid keeps 0 and is treated as a missing account. Otherwise
            // the response becomes switchLogin's loginResult, together with the strategy reAuth
            // stored, which is null for mobile.
            long appUid = 0;
            if (response.has("app_uid")) {
                appUid = response.optLong("app_uid", 0);
            }

            if (appUid <= 0) {
                onUidQueryNotExists(loginType);
            } else {
                UILessDomesticSwitchActivity.this.switchLogin(loginType, loginParams, extraParams,
                        response, strategies.get(loginType));
            }
        }

        // Unlike the no-account path, a failed query broadcasts login-required for mobile too.
        @Override
        public void onQueryFailed(int errcode, LoginType loginType) {
            hideLoading();
            LoginBroadcaster.sendLoginRequiredBroadcast(UILessDomesticSwitchActivity.this, loginType, errcode, false);
        }
    };

    /**
     * Sends the same source-5 broadcast as the back image, but does not call finish itself.
     */
    @Override
    public void onBackAction() {
        if (fromType == 5) {
            String msgAction = ActionNames.SessionStorage.getSdkDirName(SdkContext.getInstance().getContext());
            Intent msgIntent = new Intent(msgAction);
            msgIntent.putExtra("type", fromState);
            SdkContext.getInstance().sendIntent(msgIntent);
        }
    }
}
