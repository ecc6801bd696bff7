/*
 * Runs a domestic login screen that offers phone-number login through PhoneBindPresenter and QQ,
 * WeChat and Weibo buttons, each entry point gated by the inherited privacy-agreement flag. A
 * button tap or phone submit goes through startLogin to a BaseLoginStrategy. When that strategy
 * succeeds with a player_id, the SDK handler queries the uid, and the AccountQueryCallback answer
 * either shows a no-account dialog or calls performLogin. performLogin rewrites the params, saves
 * them in fields and hands them to the LoginController. The LoginCallback then finishes the
 * activity on success, or starts captcha or face verification, whose callback re-enters
 * performLogin or resends pendingLoginParams. Both callbacks are registered only between onResume
 * and onPause.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginController;
import com.galnotra.sdk.AccountQueryCallback;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.PhoneBindPresenter;
import com.galnotra.sdk.UidQueryHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyLauncher;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.widget.ProtocolWidgetNew;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 国服登录界面
 *
 */
@NotifyLifeCycle
public class UILessDomesticLoginActivity extends PrivacyCheckStateBaseActivity
        implements PhoneBindPresenter.PhoneBindListener, View.OnClickListener {

    /**
     * Log tag used for the failure log in loginListener and for the warning when the no-account
     * dialog cannot be shown.
     */
    public static final String TAG = "UILessDomesticLoginActivity";

    public Context context;

    /**
     * onClick compares these buttons by identity to choose the login type; onCreate hides any
     * whose login type is disabled.
     */
    public Button qqButton;
    public Button wechatButton;
    public Button weiboButton;
    public LinearLayout thirdPartyLayout;

    /**
     * These five fields hold the arguments of the latest performLogin call so that verifyCallback
     * can rebuild the same login after verification; they stay null until performLogin first runs.
     */
    public LoginType loginType;
    public Map<String, String> loginParams;
    public Map<String, String> extraParams;
    public JSONObject loginJson;
    public BaseLoginStrategy loginStrategy;
    /**
     * Holds the last strategy started for each login type, so onQuerySuccess can pass the matching
     * strategy to performLogin.
     */
    public final Map<LoginType, BaseLoginStrategy> strategyCache = new HashMap<>();

    /**
     * Snapshot of the rewritten params last sent to the LoginController;
     * verifyCallback.onStateChanged resends it unchanged.
     */
    public Map<String, String> pendingLoginParams = new HashMap<>();
    /**
     * Created once in onCreate, and only when Weibo login is enabled; startLogin reuses it instead
     * of building a new Weibo strategy per tap.
     */
    public BaseLoginStrategy weiboStrategy;

    /**
     * Drives the phone and code inputs and reports back through onGetVerifyCodeClicked and
     * onSubmit; it is paused and resumed with the activity.
     */
    public PhoneBindPresenter phoneLoginHelper;
    /**
     * Running count of get-code taps in this activity instance, sent with each trace log.
     */
    public int clickCount2 = 0;
    /**
     * Last face-verification payload, the serialized failure JSON stored in the face-ID branch of
     * loginListener.
     */
    public String verifyParam;


    @Override
    public void onGetVerifyCodeClicked() {
        // The counter is incremented before logging, so the third tap reports "count=3".
        clickCount2++;
        LLog.reportTraceLog("click_login_account_getsms_verifycode", "", "count=" + clickCount2);
    }

    @Override
    public void onSubmit(int statusCode, Map<String, String> loginParams) {
        // statusCode is ignored; without agreement the protocol dialog opens and this submission
        // is dropped, so the user must submit again.
        if (!agreed) {
            PrivacyCheckStateBaseActivity.startProtocolDialog(this);
        } else {
            startLogin(LoginType.TYPE_MOBILE_LOGIN, loginParams);
        }
    }

    /**
     * 处理QQ,微信和微博
     */
    @Override
    public void onClick(View v) {
        // Without agreement no login starts and the protocol dialog is shown instead.
        if(!agreed){
            PrivacyCheckStateBaseActivity.startProtocolDialog(this);
            return;
        }
        // Views other than the three buttons leave loginType null and the click does nothing.
        LoginType loginType = null;
        if(v == qqButton){
            loginType = LoginType.TYPE_QQ_LOGIN;
        }else if(v == wechatButton){
            loginType = LoginType.TYPE_WECHAT_LOGIN;
        }else if(v == weiboButton){
            loginType = LoginType.TYPE_WEIBO_LOGIN;
        }

        if(loginType != null){
            startLogin(loginType, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Landscape and portrait use separate layouts, but both must contain every view id looked
        // up below.
        if (isLandscape()) {
            setContentView(R.layout.lilith_sdk_sp_uiless_domestic_login_landscape);
        } else {
            setContentView(R.layout.lilith_sdk_sp_uiless_domestic_login_portrait);
        }

        Rect frame = new Rect(0,0,0,0);
        setNotchPadding(frame);
        super.setupNotchContent((ViewGroup) findViewById(R.id.rl_domestic_login_safe), R.color.lilith_portrait_bg_color_3);


        qqButton = (Button) findViewById(R.id.btn_domestic_login_qq);
        wechatButton = (Button) findViewById(R.id.btn_domestic_login_wechat);
        weiboButton = (Button) findViewById(R.id.btn_domestic_login_weibo);

        PhoneBindPresenter.PhoneBindViews phoneBindViews = new PhoneBindPresenter.PhoneBindViews();
        phoneBindViews.phoneInput = (EditText) findViewById(R.id.et_domestic_phone_number);
        phoneBindViews.codeInput = (EditText) findViewById(R.id.et_domestic_vercode);
        phoneBindViews.errorTip = (TextView) findViewById(R.id.tv_domestic_phone_err_tip);
        phoneBindViews.getCodeButton = (Button) findViewById(R.id.btn_domestic_get_vercode);
        phoneBindViews.submitButton = (Button) findViewById(R.id.btn_domestic_submit);
        // Built before handlePhoneNumberIntent runs, because that method calls setPhoneNumber on
        // this presenter.
        phoneLoginHelper = new PhoneBindPresenter(this, phoneBindViews, 2, this);

        // INVISIBLE keeps the button's space in the row; the debounced click listener is attached
        // only when the type is enabled.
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
            // The Weibo strategy is prepared at creation rather than on tap, and startLogin relies
            // on this field being set.
            weiboStrategy = createLoginStrategy(LoginType.TYPE_WEIBO_LOGIN);
        }

        // A launch intent carrying phone_number prefills the phone field.
        handlePhoneNumberIntent(getIntent());

        thirdPartyLayout = (LinearLayout) findViewById(R.id.lilith_sdk_sp_uiless_domestic_login_third);
        // When this config flag is true the whole third-party row is removed; a missing flag
        // defaults to false and keeps it.
        if (AppUtils.getConfigValue(this, "lilith_sdk_is_vest", false)) {
            thirdPartyLayout.setVisibility(View.GONE);
        }

        checkBox = (ProtocolWidgetNew) findViewById(R.id.widget_protocol);
        // checkBox must be assigned before initCheckBox, which the base class uses to track the
        // agreement state.
        initCheckBox();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running instance can also prefill the phone number.
        handlePhoneNumberIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks are removed while paused, so login and uid-query results arriving then are not
        // handled by this activity.
        unregisterCallback(loginListener);
        unregisterCallback(loginResultListener);
        if (phoneLoginHelper != null) {
            phoneLoginHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registering on every resume pairs with the removal in onPause.
        registerCallback(loginListener, 0);
        registerCallback(loginResultListener, 0);
        if (phoneLoginHelper != null) {
            phoneLoginHelper.resume();
        }
    }
    @Override
    public boolean isPortrait() {
        // Both report portrait regardless of the orientation that isLandscape chose for the
        // layout.
        return true;
    }

    @Override
    public boolean isPortraitLayout() {
        return true;
    }

    private void startLogin(LoginType loginType, Map<String, String> loginParams) {
        BaseLoginStrategy strategy = null;
        // Weibo reuses the strategy built in onCreate; every other type gets a fresh strategy on
        // each call.
        if (loginType == LoginType.TYPE_WEIBO_LOGIN) {
            strategy = weiboStrategy;
        } else {
            strategy = createLoginStrategy(loginType);
        }
        if (strategy != null) {
            // Third-party buttons pass null params, so only phone login reaches setLoginInfo.
            if (loginParams != null) {
                strategy.setLoginInfo(loginParams);
            }
            strategy.startActionReAuth(0, null);
        }
        if (strategy != null) {
            // The cache entry is written after the strategy starts and replaces any earlier
            // strategy of the same type.
            strategyCache.put(strategy.getType(), strategy);
        }
    }


    private BaseLoginStrategy createLoginStrategy(LoginType loginType) {
        // The anonymous listener captures loginType, so its results and broadcasts carry the type
        // this strategy was created for.
        return StrategyRegistry.createLoginStrategy(this, loginType, new BaseLoginStrategy.LoginListener() {

            @Override
            public void onLoginSucceeded(int statusCode, Map<String, String> loginParams, BaseLoginStrategy strategy) {
                // On success with a player_id, the keys are renamed for the uid query: player_id
                // "p1" and pass "x" become id "p1" and pass "x", with type and auth_type copied
                // when present. The return then skips the broadcast.
                if (loginParams != null) {
                    if (loginParams.containsKey("player_id")) {
                        Map<String, String> params = new HashMap<String, String>();
                        if (loginParams.containsKey("player_id")) {
                            params.put("id", loginParams.get("player_id"));
                        }
                        if (loginParams.containsKey("pass")) {
                            params.put("pass", loginParams.get("pass"));
                        }
                        if (loginParams.containsKey("type")) {
                            params.put("type", loginParams.get("type"));
                        }
                        if (loginParams.containsKey("auth_type")) {
                            params.put("auth_type", loginParams.get("auth_type"));
                        }
                        ((UidQueryHandler) SdkContext.getInstance().getHandler(12)).queryUid(
                                params,
                                loginType,
                                loginParams);
                        return;
                    }
                }
                // Success without params or without player_id is treated like a failure and
                // broadcasts that login is still required.
                LoginBroadcaster.sendLoginRequiredBroadcast(UILessDomesticLoginActivity.this, loginType, statusCode, false);
            }

            @Override
            public void onLoginFailed(int statusCode, Map<String, String> loginParams, BaseLoginStrategy strategy) {
                LoginBroadcaster.sendLoginRequiredBroadcast(UILessDomesticLoginActivity.this, loginType, statusCode, false);
            }
        });
    }

    /**
     * A null intent or one without phone_number leaves the phone field untouched; otherwise a
     * toast tells the user to use phone login.
     */
    private void handlePhoneNumberIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("phone_number")) {
                String phoneNumber = intent.getStringExtra("phone_number");
                ToastHelper.makeText(this, R.string.lilith_sdk_sp_uiless_domestic_bind_phone_go_phone, Toast.LENGTH_SHORT).show();
                phoneLoginHelper.setPhoneNumber(phoneNumber, true);
            }
        }
    }

    /**
     * Receives the LoginController result for the params sent by performLogin or verifyCallback.
     */
    public final LoginCallback loginListener = new LoginCallback() {

        @Override
        public void onLoginFailed(int statusCode, Map<String, String> loginParams, JSONObject json) {
            // The login type is recovered from the params to pick the error handling in the
            // default branch.
            LoginType loginType = ActionNames.ApiEndpoints.parseLoginType(loginParams);
            LLog.d(TAG, "Login failed, errCode = " + statusCode);
            // The loading indicator is hidden first so that verification screens and error dialogs
            // are not covered by it.
            hideLoading();
            // 135、136：需要QQ验证码；201、202：需要其他验证
            switch (statusCode) {
                case ErrorConstants.ERR_SERVER_USER_NEED_CAPTCHA:
                case ErrorConstants.ERR_SERVER_USER_CAPTCHA_FAIL:
                    VerifyLauncher.getInstance().startVerify(UILessDomesticLoginActivity.this, "qq", null, null, verifyCallback);
                    break;
                case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID:
                case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID_FAIL:
                    // The failure JSON is serialized and sent to the verification screen under
                    // verify_parm; json must be non-null for this branch.
                    Intent mIntent = new Intent();
                    mIntent.putExtra("sdk_verify_tag", true);
                    String jobject = json.toString();
                    verifyParam = jobject;
                    mIntent.putExtra("verify_parm", jobject);
                    VerifyLauncher.getInstance().startVerify(UILessDomesticLoginActivity.this, mIntent, verifyCallback);
                    break;
                default:
                    // Every other error code is handled by PayErrorHandler for the recovered login
                    // type.
                    PayErrorHandler.handleError(UILessDomesticLoginActivity.this, statusCode, loginType);
                    break;
            }
        }

        @Override
        public void onLoginSuccess(int statusCode, Map<String, String> loginParams, JSONObject json) {
            hideLoading();
            // The user is read from the primary UserManager after the controller has finished the
            // login.
            User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
            // A null user also goes to broadcastLoginSuccess, which then sends the cancel
            // broadcast instead.
            if (user == null || user.userInfo.isIdentified()) {
                broadcastLoginSuccess(user);
            } else {
                // A logged-in user who is not yet identified is sent to the identity screen
                // instead of receiving the success broadcast.
                Intent intent = new Intent(UILessDomesticLoginActivity.this, UILessDomesticIdentifyActivity.class);
                intent.putExtra("from", 6);
                UILessDomesticLoginActivity.this.startActivity(intent);
            }
            // The activity finishes in both branches.
            UILessDomesticLoginActivity.this.finish();
        }
    };

    /**
     * Receives the uid query started in the strategy listener and decides whether an account
     * exists.
     */
    public final AccountQueryCallback loginResultListener = new AccountQueryCallback() {

        @Override
        public void onQueryFailed(int statusCode, LoginType loginType) {
            LoginBroadcaster.sendLoginRequiredBroadcast(UILessDomesticLoginActivity.this, loginType, statusCode, false);
        }

        @Override
        public void onQuerySuccess(Map<String, String> loginParams, JSONObject infoJson, LoginType loginType, Map<String, String> extraParams) {
            long uid = 0;
            // A missing app_uid, 0 or a negative value all count as no account; for example, an
            // app_uid of 123 continues to performLogin.
            if(infoJson.has("app_uid")) {
                uid = infoJson.optLong("app_uid", 0);
            }
            if (uid <= 0) {
                showNoAccountDialog(loginType);
                return;
            }
            // strategyCache.get returns null if no strategy of this type was started here.
            performLogin(loginType, loginParams, extraParams, infoJson, strategyCache.get(loginType));
        }
    };

    private void performLogin(
            LoginType loginType,
            Map<String, String> loginParams,
            Map<String, String> extraParams,
            JSONObject jsonObject,
            BaseLoginStrategy strategy) {
        // showLoading is posted to the main looper because this method may be called from a non-UI
        // callback thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showLoading(getString(R.string.lilith_sdk_domestic_loading));
            }
        });
        // The fields are saved before the agreement check, so verifyCallback can still replay the
        // attempt.
        this.loginType = loginType;
        this.loginParams = loginParams;
        this.extraParams = extraParams;
        this.loginJson = jsonObject;
        this.loginStrategy = strategy;

        Map<String, String> params = new HashMap<String, String>();
        // Copying keeps the caller's map unchanged; HashMap.putAll throws NullPointerException
        // when loginParams is null.
        params.putAll(loginParams);
        if (!agreed) {
            PrivacyCheckStateBaseActivity.startProtocolDialog(this);
            return ;
        }
        switch (loginType) {
            case TYPE_QQ_LOGIN:
            case TYPE_MOBILE_LOGIN:
            case TYPE_WEIBO_LOGIN:
                // For example, id "42" becomes player_id "42", and pass is taken from extraParams,
                // which must be non-null here.
                if (params.containsKey("id")) {
                    params.put("player_id", params.remove("id"));
                }
                if (extraParams.containsKey("pass")) {
                    params.put("pass", extraParams.get("pass"));
                }
                break;
            // WeChat takes the id and token from the query JSON: with wx_id "o1" and wx_token
            // "t1", id is replaced by player_id "o1" and pass becomes "t1".
            case TYPE_WECHAT_LOGIN:
                String openid = null;
                if (jsonObject.has("wx_id")) {
                    openid = jsonObject.optString("wx_id");
                }
                String access_token = null;
                if (jsonObject.has("wx_token")) {
                    access_token = jsonObject.optString("wx_token");
                }
                if (params.containsKey("id") && openid != null) {
                    params.remove("id");
                    params.put("player_id", openid);
                }
                if (access_token != null) {
                    params.put("pass", access_token);
                }
                break;
        }

        // pendingLoginParams is replaced with the params of this login, so a cancelled verification
        // resends only the current attempt's keys.
        pendingLoginParams.clear();
        pendingLoginParams.putAll(params);
        ((LoginController) SdkContext.getInstance().getHandler(0)).login(params, null, loginStrategy);
    }

    /**
     * Reports success to the SDK through a broadcast whose action is built from ActionNames.
     */
    private void broadcastLoginSuccess(User user) {
        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(UILessDomesticLoginActivity.this));
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(UILessDomesticLoginActivity.this.getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            UILessDomesticLoginActivity.this.sendBroadcast(intent);
        } else {
            sendCancelBroadcast(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * Reports a failed login with success set to false, then closes this screen.
     */
    private void sendCancelBroadcast(LoginType loginType, int errCode) {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errCode);
        sendBroadcast(intent);
        finish();
    }

    private void showNoAccountDialog(LoginType loginType) {
        // The dialog is built on the main looper because onQuerySuccess can run off the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                int strResId;
                switch (loginType) {
                    case TYPE_QQ_LOGIN:
                        strResId = R.string.lilith_sdk_sp_uiless_domestic_swith_qq_no_account_err;
                        break;
                    case TYPE_WECHAT_LOGIN:
                        strResId = R.string.lilith_sdk_sp_uiless_domestic_swith_wechat_no_account_err;
                        break;
                    case TYPE_MOBILE_LOGIN:
                        strResId = R.string.lilith_sdk_sp_uiless_domestic_swith_mobile_no_account_err;
                        break;
                    case TYPE_WEIBO_LOGIN:
                        strResId = R.string.lilith_sdk_sp_uiless_domestic_swith_weibo_no_account_err;
                        break;
                    // Types without their own message fall back to the QQ no-account text.
                    default:
                        strResId = R.string.lilith_sdk_sp_uiless_domestic_swith_qq_no_account_err;
                        break;
                }
                AlertDialog noAccountAlertDialog = DialogFactory.createBuilder(UILessDomesticLoginActivity.this).setCancelable(true)
                        .setMessage(strResId)
                        .setNegativeButton(R.string.lilith_sdk_domestic_quit_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .create();
                noAccountAlertDialog.setCanceledOnTouchOutside(true);
                try {
                    // The dialog is not shown on a finishing activity, and a failing show is
                    // logged instead of crashing.
                    if (!UILessDomesticLoginActivity.this.isFinishing()) {
                        noAccountAlertDialog.show();
                    }
                } catch (Exception e) {
                    LLog.w(TAG, "onUidQueryNotExists:", e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to VerifyLauncher, which started the verification
        // screens.
        VerifyLauncher.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
//随客户端验证码结果sdk主动登录
    public VerifyLauncher.VerifyStateListener verifyCallback = new VerifyLauncher.VerifyStateListener() {
        @Override
        public void onStateChanged(String result) {
            // A "qq" state restarts the captcha; any other state resends the saved
            // pendingLoginParams unchanged.
            if("qq".equals(result)){
                VerifyLauncher.getInstance().startVerify(UILessDomesticLoginActivity.this, "qq", null, null, verifyCallback);
            }else{
                ((LoginController) SdkContext.getInstance().getHandler(0)).login(pendingLoginParams, null, loginStrategy);
            }
        }

        @Override
        public void onVerifyResult(String result, String ticket, String rand_str) {
            if("qq".equals(result)){
                if(!TextUtils.isEmpty(ticket)&&!TextUtils.isEmpty(rand_str)){
                    // The captcha keys are written into the saved loginParams map, so they stay in
                    // it for later retries.
                    loginParams.put("captcha_ticket", ticket);
                    loginParams.put("captcha_randstr", rand_str);
                }else{
                    // An empty ticket or rand_str restarts the captcha and does not log in.
                    VerifyLauncher.getInstance().startVerify(UILessDomesticLoginActivity.this, "qq", null, null, verifyCallback);
                    return;
                }

            }else{
                // Any result other than "qq" is taken as a face-ID result, with ticket and
                // rand_str used as the order id and sign.
                loginParams.put("faceid_order_id", ticket);
                loginParams.put("faceid_order_sign", rand_str);
            }

            // The saved fields replay the full rewrite, so the verification keys are merged into
            // the new request.
            performLogin(loginType, loginParams, extraParams, loginJson, loginStrategy);

        }
    };

    @Override
    public void onBackAction() {
        // Two presses within 1000 ms quit the screen; for example, a press at 5000 shows the toast
        // and a press at 5600 (600 ms later) quits.
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.lilith_sdk_sp_uiless_domestic_click_again_and_quit), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            // Broadcasts type 2, closes every BaseActivity, then kills the process after 300 ms.
            intent.putExtra("type", 2);
            sendBroadcast(intent);
            BaseActivity.finishAllActivities();
            SdkContext.getInstance().killProcessDelayed(300L);
        }
    }

    /**
     * Starting at 0 makes the first back press always show the toast.
     */
    public long lastBackPressTime = 0;

}
