/*
 * Shows the account-binding screen of a portrait, UI-less domestic login flow and drives binding a
 * phone number or a third-party account to the current user. refreshBindViews picks between a
 * not-yet-bound page and a bound page from the current user's login types. It runs on resume,
 * after a bind succeeds and when the SDK broadcast carries type 36. Taps go through onClick: the
 * phone path asks whether the number already has a uid and then opens the verification-code
 * screen, while the third-party paths start a login strategy whose pre-login result is cached in
 * preLoginResults. When the server says the third-party account is already bound,
 * handlePreLoginResult and confirmSwitchStrategy offer to log in with it instead, and startLogin
 * sends that login, with captcha or face-verification retries routed back through loginCallback.
 * The three SDK callbacks listen only between onResume and onPause, and the broadcast receiver
 * only between onCreate and onDestroy.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginController;
import com.galnotra.sdk.AccountQueryCallback;
import com.galnotra.sdk.UidQueryHandler;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyLauncher;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.LilithVipActivity;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.TextViewDrawable;
import com.galnotra.sdk.domestic.widget.ProtocolWidgetNew;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for every debounced control and as the listener for login-strategy
 * results, since it passes itself to StrategyRegistry.createLoginStrategy.
 */
@NotifyLifeCycle
public class UILessDomesticBindActivity extends PrivacyCheckStateBaseActivity implements View.OnClickListener, BaseLoginStrategy.LoginListener {

    public String logTag = "UILessDomesticBindActivity";

    public TextView vipCustomText;
    public ImageView vipRedPoint;

    /**
     * Phone number entry on the not-bound page; it is read only when submitButton is tapped.
     */
    public EditText phoneInput;
    /**
     * Shown when the entered number fails PayErrorHandler.isValidPhoneNumber, and hidden again
     * once a valid number is submitted.
     */
    public TextView phoneErrorTip;

    public Button submitButton;

    public Button otherFunctionButton;
    public RelativeLayout moreFunctionLayout;

    public LinearLayout otherLoginLayout;
    public LinearLayout thirdBindLayout;

    /**
     * loginType, captchaParams, strategyParams and currentStrategy hold the arguments of the
     * latest startLogin call, so onVerifyResult can resend the same login with captcha keys added.
     * captchaParams is the very map that startLogin sent, so it already carries type and
     * auth_type.
     */
    public LoginType loginType;
    public Map<String, String> captchaParams;
    public Map<String, String> strategyParams;


    public BaseLoginStrategy currentStrategy;

    /**
     * Registered in onCreate and unregistered in onDestroy, after which it is set to null.
     */
    public BindResultReceiver bindReceiver;
    /**
     * The number typed in at the last submit tap; it is later passed to the verification-code
     * screen as the phone extra.
     */
    public String phoneNumber;

    /**
     * 来源页面，由 "from" 参数传入
     */
    public int fromType;


    /**
     * Counts every submit tap, valid or not, for the tracking event, and is reset to 0 in
     * onDestroy.
     */
    public int smsRequestCount = 0;

    /**
     * Set by refreshBindViews on the not-bound page from domesticHasBindAnyOne.
     */
    public boolean hasBoundAccount = false;

    public Button qqBindButton;
    public Button wechatBindButton;
    public Button weiboBindButton;
    public TextView wechatInfoText;
    public TextView qqInfoText;
    public TextView weiboInfoText;
    public Button identifyButton;
    public ImageView closeIcon;

    public TextView titleText;
    public TextViewDrawable contentText;
    public TextView switchText;

    /**
     * noBindLayout and bindPhoneLayout are the two pages; every run of refreshBindViews makes one
     * of them visible and hides the other.
     */
    public LinearLayout noBindLayout;
    public LinearLayout bindPhoneLayout;
    public TextView identifiedText;
    public LinearLayout unidentifiedLayout;

    public View passIdentifyLayout;
    public View qqBindLayout;
    public View wechatBindLayout;
    public RelativeLayout weiboBindLayout;
    public TextView wechatBoundText;
    public TextView qqBoundText;
    public TextView weiboBoundText;
    public ImageView wechatUnboundIcon;
    public ImageView qqUnboundIcon;
    public ImageView weiboUnboundIcon;

    public TextView phoneNumberText;
    /**
     * The bound_id of the mobile login type, captured whenever the bound page is drawn.
     */
    public String boundMobileId;

    public LinearLayout vipContentLayout;
    public RelativeLayout vipLayout;
    public BaseLoginStrategy pendingStrategy;
    /**
     * Created once in onCreate, and only when TYPE_WEIBO_LOGIN is enabled; its controls do nothing
     * while it is null. The other two types create a new strategy on each tap instead.
     */
    public BaseLoginStrategy weiboStrategy;
    /**
     * Params of the last startLogin call, replayed when verification asks for a plain retry.
     */
    public Map<String, String> pendingParams = new HashMap<>();

    public final Map<LoginType, BaseLoginStrategy> strategyByType = new HashMap<>();

    /**
     * Maps each login type to the strategy that started a bind and the result map that strategy
     * reported from pre-login. onClick seeds each entry with an empty map so a lookup still finds
     * the strategy, and onLoginSucceeded replaces it with the real result. handlePreLoginResult
     * reads it when the server says the account is already bound.
     */
    public final Map<LoginType, Pair<BaseLoginStrategy, Map<String, String>>> preLoginResults = new HashMap<>();

    /**
     * Receives outcomes of the verification screens launched through VerifyLauncher, and turns
     * them into either a resent startLogin or a replay of pendingParams.
     */
    public VerifyLauncher.VerifyStateListener loginCallback = new VerifyLauncher.VerifyStateListener() {
        @Override
        public void onStateChanged(String type) {
            // A state change for the "qq" verify type restarts that verification with this same
            // listener; any other type replays pendingParams as a new login through handler 0 with
            // defaultStrategy.
            if ("qq".equals(type)) {
                VerifyLauncher.getInstance().startVerify(UILessDomesticBindActivity.this, "qq", "", "",
                        loginCallback);
            } else {
                ((LoginController) SdkContext.getInstance().getHandler(0))
                        .login(pendingParams, null, defaultStrategy);
            }
        }

        @Override
        public void onVerifyResult(String type, String ticket, String id) {
            // Only the "qq" verify type is acted on. When both ticket and id are present they
            // become captcha_ticket and captcha_randstr; if either is empty, the verification is
            // started again and no login is sent.
            if ("qq".equals(type)) {
                if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(id)) {
                    if ("match".equals(type) || "live".equals(type) || "mix".equals(type)) {
                        captchaParams.put("faceid_order_id", ticket);
                        captchaParams.put("faceid_order_sign", id);
                    } else {
                        VerifyLauncher.getInstance().startVerify(UILessDomesticBindActivity.this, "qq", "", "",
                                loginCallback);
                        return;
                    }
                } else {
                    captchaParams.put("captcha_ticket", ticket);
                    captchaParams.put("captcha_randstr", id);
                }
                // Resends the login with the stored type, strategy params and strategy, now with
                // the captcha keys merged into captchaParams.
                startLogin(loginType, captchaParams, strategyParams, currentStrategy);
            }
        }
    };


    /**
     * Handles the answer to the uid query sent by requestMobileBind; both branches end the loading
     * indicator that requestMobileBind showed.
     */
    public final AccountQueryCallback mobileQueryCallback = new AccountQueryCallback() {
        @Override
        public void onQuerySuccess(Map<String, String> params, JSONObject data, LoginType type,
                Map<String, String> originalParams) {
            hideLoading();
            // A missing or non-positive app_uid means no account owns the number. For example, {}
            // gives appUid 0, so the screen opens right away with action_type 4, while
            // {"app_uid":123} asks for confirmation first and then opens it with action_type 6.
            long appUid = 0;
            if (data.has("app_uid")) {
                appUid = data.optLong("app_uid", 0);
            }
            final Intent intent = new Intent(UILessDomesticBindActivity.this, UILessDomesticVerificationCodeActivity.class);
            intent.putExtra("phone", phoneNumber);
            if (appUid <= 0) {
                intent.putExtra("action_type", 4);
                intent.putExtra("from", fromType);
                startActivity(intent);
            } else {
                // 手机号已存在
                final UILessDomesticBindActivity activity = UILessDomesticBindActivity.this;
                // The intent is built before the dialog, so the confirm path only has to add
                // action_type; cancelling just logs the event and stays on this screen.
                activity.showConfirmDialog(R.string.lilith_sdk_sp_uiless_domestic_alery_bind_mobile_number,
                        new SDKRemoteCallback() {

                            @Override
                            public void onCallback(boolean confirm, int status, Bundle data) {
                                if (confirm) {
                                    LLog.tr("click_bind_account_exist_switch");
                                    intent.putExtra("action_type", 6);
                                    startActivity(intent);
                                } else {
                                    LLog.tr("click_bind_account_exist_cancel");
                                }
                            }
                        });
            }
        }

        @Override
        public void onQueryFailed(int errCode, LoginType type) {
            // A failed query only tells the user; the entered number stays in place for another
            // try.
            hideLoading();
            Toast.makeText(UILessDomesticBindActivity.this,
                    getString(R.string.lilith_sdk_sp_uiless_domestic_query_mobile_number_fail),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Result of a bind request. On success the user is routed onward by fromType, bind type and
     * identity state; a failure with ERR_SERVER_UIN_HAS_BOUND turns into an offer to switch
     * accounts.
     */
    public final BindCallback bindCallback = new BindCallback() {


        @Override
        public void onBindSucceeded(int errCode, Map<String, String> params, JSONObject data) {
            hideLoading();
            LoginType type = ActionNames.ApiEndpoints.parseLoginType(params);
            // The current user is read once the bind completes, and it drives every branch below.
            User user =
                    ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
            // With fromType 6 the flow ends here: an identified user is broadcast and all
            // activities close, otherwise identity verification opens. The return skips the
            // bind-success broadcast below.
            if (fromType == 6) {
                if (user.userInfo.isIdentified()) {
                    sendUserBroadcast(user);
                } else {
                    final Intent intent =
                            new Intent(UILessDomesticBindActivity.this, UILessDomesticIdentifyActivity.class);
                    intent.putExtra("from", fromType);
                    startActivity(intent);
                    finish();
                }
                return;
            }

            // isPortrait always returns true in this class, so every third-party bind takes this
            // branch. A user still lacking a mobile login is sent to bind a phone, an identified
            // user sees the redrawn page, and otherwise identity verification opens; this screen
            // finishes only when fromType is 1.
            if ((type == LoginType.TYPE_QQ_LOGIN || type == LoginType.TYPE_WECHAT_LOGIN
                    || type == LoginType.TYPE_WEIBO_LOGIN) && isPortrait()) {
                if (!user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)) {
                    final Intent intent =
                            new Intent(UILessDomesticBindActivity.this, UILessDomesticBindPhoneActivity.class);
                    intent.putExtra("from", 4);
                    startActivity(intent);
                    if (fromType == 1) {
                        finish();
                    }
                } else if (user.userInfo.isIdentified()) {
                    refreshBindViews();
                } else {
                    Intent intent = new Intent(UILessDomesticBindActivity.this, UILessDomesticIdentifyActivity.class);
                    intent.putExtra("from", fromType);
                    startActivity(intent);
                    if (fromType == 1) {
                        finish();
                    }
                }
            } else {
                // After a phone bind, an unidentified user goes on to identity verification; every
                // other case just redraws the page.
                if (type == LoginType.TYPE_MOBILE_LOGIN && !user.userInfo.isIdentified()) {
                    Intent intent = new Intent(UILessDomesticBindActivity.this, UILessDomesticIdentifyActivity.class);
                    intent.putExtra("from", fromType);
                    startActivity(intent);
                } else {
                    refreshBindViews();
                }
            }
            // Reached by every successful bind except fromType 6, whichever screen was opened
            // above.
            LoginBroadcaster.sendBindSuccessBroadcastAndClose(UILessDomesticBindActivity.this, false);
        }

        @Override
        public void onBindFailed(int errCode, Map<String, String> params, JSONObject data) {
            hideLoading();
            LoginType type = ActionNames.ApiEndpoints.parseLoginType(params);
            LLog.d(logTag, "Bind failed, errCode = " + errCode);
            // ERR_SERVER_UIN_HAS_BOUND does not report a failure yet. handlePreLoginResult either
            // offers a switch or sends the failed broadcast itself, with true instead of the false
            // used below.
            switch (errCode) {
                case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                    handlePreLoginResult(params, data);
                    break;
                default:
                    PayErrorHandler.handleError(UILessDomesticBindActivity.this, errCode, type);
                    LoginBroadcaster.sendBindFailedBroadcast(UILessDomesticBindActivity.this, false);
                    break;
            }
        }
    };

    /**
     * Result of the logins sent by startLogin or replayed by loginCallback.
     */
    public final LoginCallback verifyCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess(int errCode, Map<String, String> params, JSONObject data) {
            LoginType type = ActionNames.ApiEndpoints.parseLoginType(params);
            // Only TYPE_WECHAT_LOGIN, TYPE_QQ_LOGIN and TYPE_WEIBO_LOGIN results are acted on
            // here. With fromType 6, a user still lacking identity is sent to verify it, while an
            // identified or null user goes to sendUserBroadcast, which sends a failure broadcast
            // for null. Any other fromType sends the logged-in broadcast.
            if (type == LoginType.TYPE_WECHAT_LOGIN || type == LoginType.TYPE_QQ_LOGIN
                    || type == LoginType.TYPE_WEIBO_LOGIN) {
                hideLoading();
                if (fromType == 6) {
                    User user =
                            ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
                    if (user != null && !user.userInfo.isIdentified()) {
                        final Intent intent =
                                new Intent(UILessDomesticBindActivity.this, UILessDomesticIdentifyActivity.class);
                        intent.putExtra("from", fromType);
                        startActivity(intent);
                        finish();
                    } else {
                        sendUserBroadcast(user);
                    }
                } else {
                    LoginBroadcaster.sendLoggedInBroadcast(UILessDomesticBindActivity.this);
                }

            }
        }

        @Override
        public void onLoginFailed(int errCode, Map<String, String> params, JSONObject data) {

            LoginType type = ActionNames.ApiEndpoints.parseLoginType(params);
            hideLoading();
            // A needed or failed captcha reopens the "qq" verification, whose result loginCallback
            // turns into a resent login; face verification errors hand the whole response data to
            // the verifier instead.
            switch (errCode) {
                case ErrorConstants.ERR_SERVER_USER_NEED_CAPTCHA:
                case ErrorConstants.ERR_SERVER_USER_CAPTCHA_FAIL:
                    VerifyLauncher.getInstance().startVerify(UILessDomesticBindActivity.this, "qq", "", "",
                            loginCallback);
                    break;
                case ErrorConstants.ERR_SERVER_USER_FORBIDDEN: {
                    // The code to show is nested at sub_error.error.code, with 203 when code or
                    // the nested error is missing. Nothing is shown when sub_error is absent.
                    JSONObject subError = data.optJSONObject("sub_error");
                    if (subError != null) {
                        subError = subError.optJSONObject("error");
                        PayErrorHandler.handleError(UILessDomesticBindActivity.this, subError != null ? subError.optInt("code", 203) : 203);
                    }
                }
                break;
                case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID:
                case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID_FAIL: {
                    // The verifier receives the full error body as a string under verify_parm,
                    // together with sdk_verify_tag set to true.
                    Intent verifyIntent = new Intent();
                    verifyIntent.putExtra("sdk_verify_tag", true);
                    verifyIntent.putExtra("verify_parm", data.toString());
                    VerifyLauncher.getInstance().startVerify(UILessDomesticBindActivity.this,
                            verifyIntent, loginCallback);
                    break;
                }
                // Any other code is shown through PayErrorHandler for the parsed login type.
                default:
                    PayErrorHandler.handleError(UILessDomesticBindActivity.this, errCode, type);
                    break;
            }

        }

    };

    /**
     * Strategy passed to LoginController when loginCallback replays pendingParams.
     */
    public BaseLoginStrategy defaultStrategy;

    /**
     * Time in milliseconds of the last back press that showed the quit toast; it stays 0 until the
     * first press.
     */
    public long lastBackClickTime = 0;


    /**
     * Both orientation hooks report portrait, which is also why the third-party branch in
     * onBindSucceeded always applies.
     */
    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public boolean isPortraitLayout() {
        return true;
    }


    /**
     * Forwards every activity result to VerifyLauncher, so the verification screens it started
     * from this activity can deliver their results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VerifyLauncher.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        // Bind actions are blocked while the not-bound page is visible and the protocol is not
        // agreed: the protocol dialog opens instead and nothing else runs. On the bound page no
        // agreement is checked.
        if (view == qqBindButton || view == qqBindLayout || view == wechatBindButton || view == wechatBindLayout
                || view == weiboBindButton || view == weiboBindLayout || view == submitButton) {
            if (!agreed && noBindLayout.getVisibility() == View.VISIBLE) {
                startProtocolDialog(this);
                return;
            }
        }
        // Each TYPE_QQ_LOGIN or TYPE_WECHAT_LOGIN tap creates a fresh strategy and replaces that
        // type's cached entry with an empty result map before startBind. A null strategy ends the
        // tap without any message.
        if (view == qqBindButton || view == qqBindLayout) {
            LLog.tr(view == qqBindButton ? "click_bind_submit" : "click_pass_bind", "bind", "Type=QQ");
            BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QQ_LOGIN, this);
            if (strategy == null) {
                return;
            }
            preLoginResults.put(LoginType.TYPE_QQ_LOGIN, new Pair<>(strategy, new HashMap<String, String>()));
            strategy.startBind();
        } else if (view == wechatBindButton || view == wechatBindLayout) {
            LLog.tr(view == wechatBindButton ? "click_bind_submit" : "click_pass_bind", "bind", "Type=Wechat");
            BaseLoginStrategy strategy =
                    StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WECHAT_LOGIN, this);
            if (strategy == null) {
                return;
            }
            preLoginResults.put(LoginType.TYPE_WECHAT_LOGIN, new Pair<>(strategy, new HashMap<String, String>()));
            strategy.startBind();
        } else if (view == weiboBindButton || view == weiboBindLayout) {
            // This path reuses the strategy built in onCreate, so its cached entry is reset to an
            // empty map on each tap, just like the other two types.
            if (this.weiboStrategy == null) {
                return;
            }
            preLoginResults.put(LoginType.TYPE_WEIBO_LOGIN, new Pair<>(this.weiboStrategy, new HashMap<String, String>()));
            this.weiboStrategy.startBind();
        } else if (view == switchText) {
            final Intent switchIntent = new Intent(UILessDomesticBindActivity.this, UILessDomesticSwitchActivity.class);
            // fromType 6 is passed on unchanged; any other origin is reported to the switch screen
            // as 2.
            if (fromType == 6) {
                switchIntent.putExtra("from", fromType);
            } else {
                switchIntent.putExtra("from", 2);
            }
            startActivity(switchIntent);
        } else if (view == closeIcon) {
            LLog.tr("click_bind_account_exist_cancel");
            // With fromType 6, closing needs confirmation and the only way out is quitting the
            // app. Otherwise closing reports a failed login and then finishes every SDK activity.
            if (fromType == 6) {
                final AlertDialog dialog =
                        DialogFactory.createBuilder(this).setCancelable(false).setMessage(
                                R.string.lilith_sdk_domestic_hint_for_identify).setNegativeButton(
                                R.string.lilith_sdk_domestic_identify_quit_game,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        exitApp();
                                    }
                                }).setPositiveButton(R.string.lilith_sdk_domestic_common_return,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }).create();
                // Unlike showConfirmDialog, this dialog can be dismissed by tapping outside it.
                // The show is skipped while the activity is finishing, and any exception from show
                // is only logged.
                dialog.setCanceledOnTouchOutside(true);
                try {
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    LLog.w(logTag, "warning:", e);
                }
            } else {
                LoginBroadcaster.sendLoginFailedBroadcast(this);
                BaseActivity.finishAllActivities();
            }
        } else if (view == identifyButton || view == passIdentifyLayout) {
            final Intent identifyIntent = new Intent(UILessDomesticBindActivity.this, UILessDomesticIdentifyActivity.class);
            identifyIntent.putExtra("from", 3);
            startActivity(identifyIntent);
            LLog.tr(view == identifyButton ? "" : "click_pass_realname");
        } else if (view == vipLayout) {
            startActivity(new Intent(UILessDomesticBindActivity.this, LilithVipActivity.class));
            LLog.tr("click_pass_vip");
        } else if (view == otherFunctionButton || view == moreFunctionLayout) {
            LLog.tr(view == otherFunctionButton ? "click_bind_others" : "click_pass_others");
            startActivity(new Intent(UILessDomesticBindActivity.this, UILessDomesticFunctionActivity.class));
            // moreFunctionLayout logs page name 2 and otherFunctionButton logs 4, the same split
            // as the click_pass_ and click_bind_ events logged just above.
            LLog.tr("page_others", "bind",
                    view == moreFunctionLayout ? NotchActivity.getPageName(2) : NotchActivity.getPageName(4));
        } else if (view == submitButton) {
            // An invalid number only shows the error tip; a valid one hides it and starts the uid
            // query. The counter grows in both cases.
            phoneNumber = phoneInput.getText().toString();
            if (!PayErrorHandler.isValidPhoneNumber(this, phoneNumber)) {
                phoneErrorTip.setVisibility(View.VISIBLE);
            } else {
                phoneErrorTip.setVisibility(View.GONE);
                requestMobileBind(phoneNumber, LoginType.TYPE_MOBILE_LOGIN);
            }
            smsRequestCount++;
            LLog.tr("click_bind_get_sms_verify_code", "bind", "count=" + smsRequestCount);
        }
    }


    /**
     * Asks handler 12 whether the number already belongs to an account. The answer reaches
     * mobileQueryCallback, which also hides the loading shown here, but only while the activity is
     * between onResume and onPause. The same map is passed as both the request params and the
     * original params.
     */
    private void requestMobileBind(String id, LoginType type) {
        showLoading(getString(R.string.lilith_sdk_domestic_loading));
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", String.valueOf(type.getLoginType()));
        params.put("auth_type", String.valueOf(LoginType.TYPE_MOBILE_LOGIN.getLoginType()));
        ((UidQueryHandler) SdkContext.getInstance().getHandler(12))
                .queryUid(params, LoginType.TYPE_MOBILE_LOGIN, params);
    }

    /**
     * Reads fromType, inflates the layout, finds every view, wires the click listeners, registers
     * the broadcast receiver and hides disabled or vest-mode bind options. The listeners for the
     * TYPE_QQ_LOGIN and TYPE_WEIBO_LOGIN buttons are attached only when those types are enabled,
     * and the bound-page rows get theirs in refreshBindViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing intent or a missing from extra leaves fromType at 0.
        fromType = 0;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("from")) {
            fromType = intent.getIntExtra("from", 0);
        }

        // FLAG_SECURE keeps this window's content, including phone numbers and bound ids, out of
        // screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(!isLandscape() ? R.layout.lilith_sdk_sp_uiless_domestic_bind_portrait
                : R.layout.lilith_sdk_sp_uiless_domestic_bind_landscape);
        setNotchPadding(new Rect(0, 0, 0, 0));
        setupNotchContent((ViewGroup) findViewById(R.id.rl_domestic_bind_safe), R.color.lilith_portrait_bg_color_3);
        noBindLayout = (LinearLayout) findViewById(R.id.ll_domestic_bind_nobind);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.ll_domestic_bind_bindphone);
        phoneInput = (EditText) findViewById(R.id.et_domestic_phone_number);
        phoneErrorTip = (TextView) findViewById(R.id.tv_domestic_phone_err_tip);
        submitButton = (Button) findViewById(R.id.btn_domestic_submit);
        switchText = (TextView) findViewById(R.id.tv_domestic_bind_switch);
        closeIcon = (ImageView) findViewById(R.id.iv_domestic_bind_close);
        qqBindButton = (Button) findViewById(R.id.btn_domestic_bind_qq);
        wechatBindButton = (Button) findViewById(R.id.btn_domestic_bind_wechat);
        weiboBindButton = (Button) findViewById(R.id.btn_domestic_bind_weibo);
        titleText = (TextView) findViewById(R.id.tv_domestic_bind_title);
        contentText = (TextViewDrawable) findViewById(R.id.tv_domestic_bind_content_text);
        identifyButton = (Button) findViewById(R.id.btn_domestic_bind_identify);
        identifiedText = (TextView) findViewById(R.id.tv_domestic_bind_pass_identifyed);
        unidentifiedLayout = (LinearLayout) findViewById(R.id.ll_domestic_bind_pass_unidentify);
        passIdentifyLayout = (RelativeLayout) findViewById(R.id.rl_domestic_bind_pass_identify);
        qqBindLayout = (RelativeLayout) findViewById(R.id.rl_domestic_bind_pass_qq_bind);
        wechatBindLayout = (RelativeLayout) findViewById(R.id.rl_domestic_bind_pass_wechat_bind);
        weiboBindLayout = (RelativeLayout) findViewById(R.id.rl_domestic_bind_pass_weibo_bind);
        qqBoundText = (TextView) findViewById(R.id.tv_domestic_bind_pass_qq_binded);
        wechatBoundText = (TextView) findViewById(R.id.tv_domestic_bind_pass_wechat_binded);
        weiboBoundText = (TextView) findViewById(R.id.tv_domestic_bind_pass_weibo_binded);
        qqUnboundIcon = (ImageView) findViewById(R.id.iv_domestic_bind_pass_qq_nobind);
        wechatUnboundIcon = (ImageView) findViewById(R.id.iv_domestic_bind_pass_wechat_nobind);
        weiboUnboundIcon = (ImageView) findViewById(R.id.iv_domestic_bind_pass_weibo_nobind);
        phoneNumberText = (TextView) findViewById(R.id.tv_domestic_bind_pass_phonenum);
        wechatInfoText = (TextView) findViewById(R.id.tv_domestic_bind_pass_wechatinfo);
        qqInfoText = (TextView) findViewById(R.id.tv_domestic_bind_pass_qqinfo);
        weiboInfoText = (TextView) findViewById(R.id.tv_domestic_bind_pass_weiboinfo);
        vipContentLayout = (LinearLayout) findViewById(R.id.ll_domestic_bind_pass_vip_content);
        vipLayout = (RelativeLayout) findViewById(R.id.rl_domestic_bind_pass_vip_content);
        vipCustomText = (TextView) findViewById(R.id.iv_domestic_bind_pass_vip_custom_text);
        vipRedPoint = (ImageView) findViewById(R.id.iv_domestic_bind_pass_vip_red_point);
        otherFunctionButton = (Button) findViewById(R.id.btn_domestic_other_function);
        moreFunctionLayout = (RelativeLayout) findViewById(R.id.rl_domestic_more_function);

        // All of these controls reach onClick through a DebouncedClickListener wrapping this
        // activity.
        vipLayout.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
        closeIcon.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
        switchText.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
        identifyButton.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
        wechatBindButton.setOnClickListener(new DebouncedClickListener(this));
        otherFunctionButton.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
        moreFunctionLayout.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
        submitButton.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));

        // The receiver reacts only to type 36. The type 2 and type 3 broadcasts this activity
        // sends on the same action reach it too, but they change nothing.
        bindReceiver = new BindResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.SessionStorage.getSdkDirName(UILessDomesticBindActivity.this));
        registerReceiver(bindReceiver, filter);

        checkBox = (ProtocolWidgetNew) findViewById(R.id.widget_protocol);
        initCheckBox();

        // Vest mode hides both the other-login section and the third-party bind section, whichever
        // types are enabled.
        boolean is_vest = AppUtils.getConfigValue(this, "lilith_sdk_is_vest", Boolean.class, false);
        otherLoginLayout = (LinearLayout) findViewById(R.id.lilith_sdk_sp_uiless_domestic_bind_other_ll);
        thirdBindLayout = (LinearLayout) findViewById(R.id.lilith_sdk_sp_uiless_domestic_bind_thridbind_ll);
        // A disabled type keeps its button's space on the not-bound page (INVISIBLE) but drops its
        // row from the bound page (GONE).
        if (!StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QQ_LOGIN)) {
            qqBindButton.setVisibility(View.INVISIBLE);
            qqBindLayout.setVisibility(View.GONE);
        } else {
            qqBindButton.setVisibility(View.VISIBLE);
            qqBindButton.setOnClickListener(new DebouncedClickListener(this));
        }
        if (!StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_WEIBO_LOGIN)) {
            weiboBindButton.setVisibility(View.INVISIBLE);
            weiboBindLayout.setVisibility(View.GONE);
        } else {
            weiboBindButton.setVisibility(View.VISIBLE);
            weiboBindButton.setOnClickListener(new DebouncedClickListener(this));
            this.weiboStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WEIBO_LOGIN, this);
        }
        if (is_vest) {
            otherLoginLayout.setVisibility(View.GONE);
            thirdBindLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The receiver is unregistered here to pair with its registration in onCreate; unregistering a
     * receiver twice throws IllegalArgumentException, so this pairing must be kept.
     */
    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
        unregisterReceiver(bindReceiver);
        bindReceiver = null;
        smsRequestCount = 0;
    }

    /**
     * Unregistering here limits the three callbacks to the time between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(bindCallback);
        unregisterCallback(verifyCallback);
        unregisterCallback(mobileQueryCallback);
    }

    /**
     * Redraws before registering, so that coming back from a bind, identity or switch screen shows
     * the current user's state.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshBindViews();
        registerCallback(bindCallback, 0);
        registerCallback(verifyCallback, 0);
        registerCallback(mobileQueryCallback, 0);
    }

    /**
     * With fromType 6, back becomes a double-press quit. For example, with lastBackClickTime 0, a
     * press at 10000 ms shows the toast and records 10000; a press at 11000 is 1000 ms later, not
     * over 1500, so exitApp runs. Other origins go back and report a failed login.
     */
    @Override
    public void onBackAction() {
        if (fromType != 6) {
            super.onBackAction();
            LoginBroadcaster.sendLoginFailedBroadcast(this);
        } else {
            if (System.currentTimeMillis() - lastBackClickTime > 1500) {
                lastBackClickTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.lilith_sdk_sp_uiless_domestic_click_again_and_quit),
                        Toast.LENGTH_SHORT).show();
            } else {
                exitApp();
            }
        }
    }

    /**
     * Only an intent whose action equals the SDK action and whose type extra is 36 has any effect,
     * which is to redraw the page; a missing type reads as -1 and is ignored.
     */
    public final class BindResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = ActionNames.SessionStorage.getSdkDirName(context);
            if (action != null && action.equals(intent.getAction())) {
                int type = intent.getIntExtra("type", -1);
                LLog.i(logTag, "onReceive" + type);

                switch (type) {
                    case 36:
                        refreshBindViews();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Asks before logging in with an account that is already bound. The message matches the
     * strategy's type and falls back to the TYPE_WECHAT_LOGIN message for any other type. Nothing
     * happens on a null strategy or params, or when the user cancels.
     */
    private void confirmSwitchStrategy(final BaseLoginStrategy strategy, final Map<String, String> decryptResult,
            final Map<String, String> encryptResult) {
        if (strategy == null || decryptResult == null) {
            return;
        }
        final LoginType type = strategy.getType();
        int msgId = R.string.lilith_sdk_sp_uiless_domestic_wechat_action_switch_msg;
        switch (type) {
            case TYPE_WECHAT_LOGIN:
                msgId = R.string.lilith_sdk_sp_uiless_domestic_wechat_action_switch_msg;
                break;
            case TYPE_QQ_LOGIN:
                msgId = R.string.lilith_sdk_sp_uiless_domestic_qq_action_switch_msg;
                break;
            case TYPE_WEIBO_LOGIN:
                msgId = R.string.lilith_sdk_sp_uiless_domestic_weibo_action_switch_msg;
                break;
            default:
                break;
        }
        showConfirmDialog(msgId, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean confirm, int status, Bundle data) {
                if (confirm) {
                    startLogin(type, decryptResult, encryptResult, strategy);
                }
            }
        });
    }

    /**
     * Sends a type 3 broadcast with success set to false, plus the login type and the given
     * status.
     */
    private void sendFailureBroadcast(LoginType type, int status) {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", type);
        intent.putExtra("", status);
        sendBroadcast(intent);
    }

    /**
     * Hands the logged-in user to listeners as a type 3 broadcast limited to this app's package,
     * carrying uid, token and login type. A null user becomes a failure broadcast with TYPE_NONE
     * and status -1, and all SDK activities are finished in both cases.
     */
    private void sendUserBroadcast(User user) {
        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
        } else {
            sendFailureBroadcast(LoginType.TYPE_NONE, -1);
        }
        BaseActivity.finishAllActivities();
    }

    /**
     * Stores the attempt in the fields that loginCallback reads, then either hands a mobile login
     * to the switch screen or sends the login through handler 0.
     */
    private void startLogin(LoginType type, Map<String, String> params, Map<String, String> encryptResult,
            BaseLoginStrategy strategy) {
        this.loginType = type;
        this.captchaParams = params;
        this.strategyParams = encryptResult;
        this.currentStrategy = strategy;

        // A mobile login is not sent from here. This screen finishes and the switch screen opens
        // with fromType and, when it is present, player_id as phone_number.
        if (type == LoginType.TYPE_MOBILE_LOGIN) {
            finish();
            Intent intent = new Intent(UILessDomesticBindActivity.this, UILessDomesticSwitchActivity.class);
            intent.putExtra("from", fromType);
            String playerId = encryptResult.get("player_id");
            if (!TextUtils.isEmpty(playerId)) {
                intent.putExtra("phone_number", playerId);
            }
            startActivity(intent);
            return;
        }
        showLoading(getString(R.string.lilith_sdk_domestic_loading));
        // -1 marks a missing value, so such keys are left out. These puts change the caller's map,
        // which is also captchaParams, so a captcha retry sends them again.
        if (type.getLoginType() != -1) {
            params.put("type", String.valueOf(type.getLoginType()));
        }
        if (type.getAuthType() != -1) {
            params.put("auth_type", String.valueOf(type.getAuthType()));
        }
        // pendingParams is replaced with this attempt's keys. onVerifyRequested replays it with
        // defaultStrategy.
        pendingParams.clear();
        pendingParams.putAll(params);

        LoginController controller =
                (LoginController) SdkContext.getInstance().getHandler(0);
        controller.login(params, null, strategy);

    }

    /**
     * Turns an already-bound error into a switch offer. The login type is parsed from the bind's
     * params and looked up in preLoginResults. Without a cached strategy and map, or for
     * TYPE_WECHAT_LOGIN without wx_id and wx_token in the response, a failed broadcast with true
     * is sent instead.
     */
    private void handlePreLoginResult(Map<String, String> decryptResult, JSONObject encryptResult) {
        if (decryptResult == null) {
            LoginBroadcaster.sendBindFailedBroadcast(this, true);
            return;
        }
        LoginType type = ActionNames.ApiEndpoints.parseLoginType(decryptResult);
        Pair<BaseLoginStrategy, Map<String, String>> cached = preLoginResults.get(type);
        if (cached != null && cached.first != null && cached.second != null) {
            Map<String, String> params = new HashMap<String, String>();
            switch (type) {
                // These two types reuse the player_id and pass that the strategy reported to
                // onLoginSucceeded. An entry still holding the empty map from onClick gives an
                // empty params map, and the dialog is shown anyway.
                case TYPE_QQ_LOGIN:
                case TYPE_WEIBO_LOGIN:
                    if (cached.second.containsKey("player_id")) {
                        params.put("player_id", cached.second.get("player_id"));
                    }
                    if (cached.second.containsKey("pass")) {
                        params.put("pass", cached.second.get("pass"));
                    }
                    break;
                // For TYPE_WECHAT_LOGIN the credentials come from the server's response instead:
                // wx_id becomes player_id and wx_token becomes pass.
                case TYPE_WECHAT_LOGIN:
                    String openId = null;
                    String token = null;
                    if (encryptResult != null) {
                        if (encryptResult.has("wx_id")) {
                            openId = encryptResult.optString("wx_id");
                        }
                        if (encryptResult.has("wx_token")) {
                            token = encryptResult.optString("wx_token");
                        }
                    }
                    if (openId == null || token == null) {
                        LoginBroadcaster.sendBindFailedBroadcast(this, true);
                        return;
                    }
                    params.put("player_id", openId);
                    params.put("pass", token);
                    break;
                // Any other type reaches the dialog with empty params.
                default:
                    break;
            }
            // The bind's params go along as the strategy params, which is where startLogin looks
            // for player_id on a mobile login.
            confirmSwitchStrategy(cached.first, params, decryptResult);
        } else {
            LoginBroadcaster.sendBindFailedBroadcast(this, true);
        }
    }

    /**
     * Tells listeners with a type 2 broadcast, closes every SDK activity and then ends the process
     * after 300 ms.
     */
    private void exitApp() {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 2);
        sendBroadcast(intent);
        BaseActivity.finishAllActivities();
        SdkContext.getInstance().killProcessDelayed(300L);
    }

    /**
     * Redraws one of two pages from the current user. With a mobile login bound, the bound page
     * shows identity status, each third-party row as either bound or tappable, the phone's
     * bound_id and the VIP entry. Without one, the bind page shows a title and text that depend on
     * whether any account is bound, and disables the buttons of types already bound.
     */
    private void refreshBindViews() {
        final UserManager userManager =
                (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        final User user = userManager.getCurrentUser();
        if (user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)) {
            LLog.tr("page_pass", "bind", "pre_page=" + NotchActivity.getPageName(fromType));
            noBindLayout.setVisibility(View.GONE);
            bindPhoneLayout.setVisibility(View.VISIBLE);
            boolean identifyed = user.userInfo.isIdentified();
            if (identifyed) {
                identifiedText.setVisibility(View.VISIBLE);
                unidentifiedLayout.setVisibility(View.GONE);
                // An identified user's identity row gets no listener, so tapping it does nothing;
                // for an unidentified user the row leads to onClick's identify branch.
                passIdentifyLayout.setOnClickListener(null);
            } else {
                identifiedText.setVisibility(View.GONE);
                unidentifiedLayout.setVisibility(View.VISIBLE);
                passIdentifyLayout.setOnClickListener(this);
            }

            if (user.userInfo.containsLoginType(LoginType.TYPE_QQ_LOGIN)) {
                qqInfoText.setVisibility(View.VISIBLE);
                qqUnboundIcon.setVisibility(View.GONE);
                qqBoundText.setVisibility(View.VISIBLE);
                // A bound row loses its listener so it cannot start a second bind; an unbound row
                // gets one that leads to onClick's bind branch for its type.
                qqBindLayout.setOnClickListener(null);

                Map<String, String> typeInfo = user.userInfo.getLoginTypeInfo(LoginType.TYPE_QQ_LOGIN);
                String openId = typeInfo.get("bound_id");
                if (!TextUtils.isEmpty(openId)) {
                    // The bound id is shown in parentheses, e.g. (abc123); an empty or missing id
                    // leaves the text as it was.
                    qqInfoText.setText("(" + openId + ")");
                }
            } else {
                qqInfoText.setVisibility(View.GONE);
                qqUnboundIcon.setVisibility(View.VISIBLE);
                qqBoundText.setVisibility(View.GONE);
                qqBindLayout.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
            }

            if (user.userInfo.containsLoginType(LoginType.TYPE_WECHAT_LOGIN)) {
                wechatInfoText.setVisibility(View.VISIBLE);
                wechatUnboundIcon.setVisibility(View.GONE);
                wechatBoundText.setVisibility(View.VISIBLE);
                wechatBindLayout.setOnClickListener(null);
                Map<String, String> typeInfo = user.userInfo.getLoginTypeInfo(LoginType.TYPE_WECHAT_LOGIN);
                String unionId = typeInfo.get("bound_id");
                if (!TextUtils.isEmpty(unionId)) {
                    wechatInfoText.setText("(" + unionId + ")");
                }
            } else {
                wechatInfoText.setVisibility(View.GONE);
                wechatUnboundIcon.setVisibility(View.VISIBLE);
                wechatBoundText.setVisibility(View.GONE);
                wechatBindLayout.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
            }
            if (user.userInfo.containsLoginType(LoginType.TYPE_WEIBO_LOGIN)) {
                weiboInfoText.setVisibility(View.VISIBLE);
                weiboUnboundIcon.setVisibility(View.GONE);
                weiboBoundText.setVisibility(View.VISIBLE);
                weiboBindLayout.setOnClickListener(null);
                Map<String, String> typeInfo = user.userInfo.getLoginTypeInfo(LoginType.TYPE_WEIBO_LOGIN);
                String unionId = typeInfo.get("bound_id");
                if (!TextUtils.isEmpty(unionId)) {
                    weiboInfoText.setText("(" + unionId + ")");
                }
            } else {
                weiboInfoText.setVisibility(View.GONE);
                weiboUnboundIcon.setVisibility(View.VISIBLE);
                weiboBoundText.setVisibility(View.GONE);
                weiboBindLayout.setOnClickListener(new DebouncedClickListener(UILessDomesticBindActivity.this));
            }

            // The phone number is updated only when mobile login info exists.
            if (user.userInfo.getLoginTypeInfo(LoginType.TYPE_MOBILE_LOGIN) != null) {
                Map<String, String> typeInfo = user.userInfo.getLoginTypeInfo(LoginType.TYPE_MOBILE_LOGIN);
                boundMobileId = typeInfo.get("bound_id");
                phoneNumberText.setText(boundMobileId);
            }

            // The VIP block is shown only when getVipInfo is non-null and marked visible; the red
            // point additionally needs a count above 0.
            if (userManager.getVipInfo() != null && userManager.getVipInfo().isVisible()) {
                vipContentLayout.setVisibility(View.VISIBLE);
                vipCustomText.setText(userManager.getVipInfo().getText());
                if (userManager.getVipInfo().getRedPointCount() > 0) {
                    vipRedPoint.setVisibility(View.VISIBLE);
                } else {
                    vipRedPoint.setVisibility(View.GONE);
                }
            } else {
                vipContentLayout.setVisibility(View.GONE);
            }
        } else {
            LLog.tr("page_bind", "bind", "pre_page=" + NotchActivity.getPageName(fromType));
            noBindLayout.setVisibility(View.VISIBLE);
            bindPhoneLayout.setVisibility(View.GONE);
            // A user who already has some account bound is asked to complete their info and may
            // verify identity; a verified user sees the identify button greyed and disabled.
            if (user.userInfo.domesticHasBindAnyOne()) {
                identifyButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_title_perfectinfo);
                contentText.setDrawableLeft(null);
                contentText.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_content_bindphone);
                hasBoundAccount = true;
                boolean identifyed = user.userInfo.isIdentified();
                if (identifyed) {
                    identifyButton.setEnabled(false);
                    identifyButton.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_btn_identifyed);
                    identifyButton.setTextColor(Color.argb(255, 155, 155, 155));
                }
            } else {
                hasBoundAccount = false;
                identifyButton.setVisibility(View.GONE);
                titleText.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_title_bindphone);
                // The content text depends on whether the view has a left drawable: with one, a
                // short first-bind text is shown; without one, a longer text ending in a clickable
                // switch link.
                if (contentText.getDrawableLeft() != null) {
                    contentText.setText(R.string.lilith_sdk_sp_uiless_domestic_first_bind);
                } else {
                    final String tip = getResources().getText(R.string.lilith_sdk_sp_uiless_domestic_bind_content_bind)
                            .toString()
                            + " "
                            + getResources().getText(R.string.lilith_sdk_sp_uiless_domestic_bind_text_exist_acc)
                            + "  "
                            + getResources().getText(
                            R.string.lilith_sdk_sp_uiless_domestic_email_action_right_btn_switch);

                    // 末尾的切换文字可点击，跳转到切换账号页面
                    final SpannableStringBuilder style = new SpannableStringBuilder();
                    style.append(tip);
                    ClickableSpan leftBottomSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent verifyIntent = new Intent(UILessDomesticBindActivity.this, UILessDomesticSwitchActivity.class);
                            if (fromType == 6) {
                                verifyIntent.putExtra("from", fromType);
                            }
                            startActivity(verifyIntent);
                        }
                    };
                    // Both the colour span and the click span cover the final three characters of
                    // tip, where the switch text was appended. The link opens the switch screen
                    // and passes fromType only when it is 6.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")),
                            tip.length() - (3),
                            tip.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(leftBottomSpan,
                            tip.length() - (3),
                            tip.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    contentText.setText(style);
                }
            }
            // Buttons for types that are already bound are disabled, and their state is set again
            // on every redraw.
            if (user.userInfo.containsLoginType(LoginType.TYPE_WECHAT_LOGIN)) {
                wechatBindButton.setEnabled(false);
            } else {
                wechatBindButton.setEnabled(true);
            }
            if (user.userInfo.containsLoginType(LoginType.TYPE_QQ_LOGIN)) {
                qqBindButton.setEnabled(false);
            } else {
                qqBindButton.setEnabled(true);
            }
            if (user.userInfo.containsLoginType(LoginType.TYPE_WEIBO_LOGIN)) {
                weiboBindButton.setEnabled(false);
            } else {
                weiboBindButton.setEnabled(true);
            }
        }
    }

    /**
     * Strategy callback for the pre-login of a bind. The result replaces the empty map that
     * onClick cached for the strategy's type, ready for handlePreLoginResult; a null strategy is
     * ignored.
     */
    @Override
    public void onLoginSucceeded(int errCode, Map<String, String> decryptResult, BaseLoginStrategy strategy) {
        LLog.d(logTag, "pre login succeed...");
        if (strategy != null) {
            preLoginResults.put(strategy.getType(), new Pair<BaseLoginStrategy, Map<String, String>>(
                    strategy, decryptResult));
        }
    }

    /**
     * A failed pre-login ends the attempt: loading is hidden and a bind-failed broadcast with
     * false is sent.
     */
    @Override
    public void onLoginFailed(int errCode, Map<String, String> decryptResult, BaseLoginStrategy strategy) {
        hideLoading();
        LoginBroadcaster.sendBindFailedBroadcast(this, false);
    }

    /**
     * Yes/no dialog for confirmId that reports the choice as onCallback(true or false, 0, null)
     * after dismissing. It is not shown while the activity is finishing, and an exception from
     * show is logged and leaves the callback uncalled.
     */
    private void showConfirmDialog(int confirmId, final SDKRemoteCallback callback) {
        final AlertDialog dialog =
                DialogFactory.createBuilder(this)
                        .setCancelable(false)
                        .setMessage(confirmId)
                        .setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        callback.onCallback(false, 0, null);
                                    }
                                })
                        .setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        callback.onCallback(true, 0, null);
                                    }
                                }).create();
        // Neither back nor an outside tap dismisses it, so the callback always hears the choice.
        dialog.setCanceledOnTouchOutside(false);
        try {
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            LLog.w(logTag, "warning:", e);
        }
    }
}
