/*
 * Collects a phone number and an SMS verification code and uses them for one of three flows picked
 * by the launching Intent: mobile login, associating a mobile number, or binding. onCreate checks
 * a config switch, sets up the widgets and reads the flow type and the page that opened the
 * screen. The acquire button sends a code through a handler chosen by the flow, and the submit
 * button checks the inputs before it starts the flow, either through a login strategy or through
 * an account-query handler. Results come back through the callback objects. Each of these is
 * registered in onResume and unregistered in onPause, but only verifyCallback and the one that
 * matches activityType. Every result callback dismisses the loading dialog; a bind or associate
 * success broadcasts to the host package and then calls BaseActivity.finishAllActivities.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.galnotra.sdk.AccountQuery;
import com.galnotra.sdk.ActivityLoginCallback;
import com.galnotra.sdk.AssociateCallback;
import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.EditTextStyle;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.MobileCodeSender;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyCodeCallback;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The touch listener consumes nothing. The drawable listener clears the phone field. The strategy
 * listener only reacts to failures, because success results arrive through the registered callback
 * objects.
 */
public class MobileLoginActivity extends CommonTitleActivity implements View.OnClickListener, View.OnTouchListener,
        DrawableEditText.OnDrawableClickListener, BaseLoginStrategy.LoginListener {

    public static final String TAG = "MobileLoginActivity";

    /**
     * These are Intent extra keys: ACTIVITY_TYPE_KEY picks one of the TYPE_ values, and FROM_KEY
     * names the page that opened this screen. The association success handler compares that page
     * name with the two names declared here.
     */
    public static final String ACTIVITY_TYPE_KEY = "activity_type";
    public static final String LOGIN_SUCCESS_ACTIVITY_NAME = "LoginSuccessActivity";
    public static final String TYPE_LOGIN_SUCCESS_ACTIVITY_NAME = "TypeLoginSuccessActivity";
    public static final String FROM_KEY = "from";

    /**
     * 手机登录
     */
    public static final int TYPE_LOGIN = 1;
    /**
     * 绑定账号
     */
    public static final int TYPE_ASSOCIATE = 2;
    /**
     * 手机绑定
     */
    public static final int TYPE_BIND = 3;
    /**
     * 绑定成功标签
     */
    public boolean bindSuccess = false;

    /**
     * This is null when the Intent has no FROM_KEY extra; in that case a successful association
     * dismisses the dialog but sends no broadcast and leaves the screen open.
     */
    public String fromPage;
    /**
     * An unrecognised value keeps the default button text, makes the acquire button return false
     * and makes submit do nothing, and only verifyCallback gets registered.
     */
    public int activityType = TYPE_LOGIN;

    public DrawableEditText phoneInput;
    public VerifyWidget verifyWidget;
    public ProtocolWidget protocolWidget;
    public Button submitButton;
    public ImageView logoView;
    /**
     * At most one dialog is kept: each submit dismisses a showing dialog before it creates a new
     * one, and every result callback dismisses it.
     */
    public LoadingDialog loadingDialog;
    /**
     * This is replaced on each login or bind submit and stays referenced after onClick returns.
     */
    public BaseLoginStrategy loginStrategy;

    /**
     * The submit button gets this wrapper around the activity rather than the activity itself, so
     * submit clicks reach onClick(View) through it.
     */
    public final DebouncedClickListener submitListener = new DebouncedClickListener(this);
    /**
     * This is registered only for TYPE_LOGIN. On success it opens LoginSuccessActivity; on failure
     * it hands errCode to PayErrorHandler.
     */
    public final LoginCallback loginCallback = new ActivityLoginCallback(this) {
        @Override
        public void onLoginFailed(int errCode, Map<String, String> params, JSONObject extraInfo) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            LLog.d(TAG, "Login failed, errCode = " + errCode);
            PayErrorHandler.handleError(MobileLoginActivity.this, errCode);
        }

        @Override
        public void onLoginSuccess(int errCode, Map<String, String> params, JSONObject extraInfo) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            LoginSuccessActivity.start(MobileLoginActivity.this);
        }
    };

    /**
     * This is registered only for TYPE_BIND and reports the outcome of startBind to the host app.
     */
    public final BindCallback bindCallback = new BindCallback() {
        @Override
        public void onBindFailed(int errCode, Map<String, String> params, JSONObject extraInfo) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            LLog.d(TAG, "Bind failed, errCode = " + errCode);
            PayErrorHandler.handleError(MobileLoginActivity.this, errCode);
        }

        @Override
        public void onBindSucceeded(int errCode, Map<String, String> params, JSONObject extraInfo) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            //给外层注册的广播发消息
            Intent intent1 = new Intent(ActionNames.SessionStorage.getSdkDirName(MobileLoginActivity.this));
            // The package restriction limits the broadcast to receivers in the host app's own
            // package.
            intent1.setPackage(MobileLoginActivity.this.getPackageName());
            intent1.putExtra("type", 4);
            intent1.putExtra("success", true);
            UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            User user = userManager.getCurrentUser();
            if (user != null) {
                intent1.putExtra("uid", user.getAppUid());
                intent1.putExtra("token", user.getAppToken());
                intent1.putExtra("login_type", user.getLoginType());
            }
            sendBroadcast(intent1);
            bindSuccess = true;
            BaseActivity.finishAllActivities();
        }
    };

    /**
     * This is registered only for TYPE_ASSOCIATE and receives the result of
     * AccountQuery.associateMobile.
     */
    public final AssociateCallback associateCallback = new AssociateCallback() {

        @Override
        public void onAssociateSucceeded(int type, int errCode, Map<String, String> params, String extraDesc, String extraLink) {
            // Only results with type 5 are handled; any other type leaves the loading dialog
            // showing.
            if (type != 5) {
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Nothing is broadcast unless the screen was opened from one of the two success pages.
            // With no current user, no type 3 broadcast is sent and the screen stays open.
            if (LOGIN_SUCCESS_ACTIVITY_NAME.equals(fromPage) || TYPE_LOGIN_SUCCESS_ACTIVITY_NAME.equals(fromPage)) {
                //通知绑定成功
                Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(MobileLoginActivity.this));
                intent.setPackage(MobileLoginActivity.this.getPackageName());
                intent.putExtra("type", 3);
                UserManager session = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
                User user = session.getCurrentUser();
                if (user != null) {
                    intent.putExtra("uid", user.getAppUid());
                    intent.putExtra("token", user.getAppToken());
                    intent.putExtra("login_type", user.getLoginType());
                    sendBroadcast(intent);
                    BaseActivity.finishAllActivities();
                }
            }
        }

        @Override
        public void onAssociateFailed(int type, int errCode, Map<String, String> params) {
            if (type != 5) {
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            LLog.d(TAG, "associate failed, errcode = " + errCode);
            PayErrorHandler.handleError(MobileLoginActivity.this, errCode);
        }
    };

    /**
     * A send failure is reported through PayErrorHandler. A send success is only logged, and only
     * when its type matches the flow: 20 for login, 22 for associate, 23 for bind.
     */
    public final VerifyCodeCallback verifyCallback = new VerifyCodeCallback() {
        @Override
        public void onSendFailed(int type, int errCode, Map<String, String> params) {
            PayErrorHandler.handleError(MobileLoginActivity.this, errCode);
        }

        @Override
        public void onSendSucceeded(int type, int errCode, Map<String, String> params) {
            switch (activityType) {
                case TYPE_LOGIN:
                    if (type == 20) {
                        LLog.d(TAG, "send verify success");
                    }
                    break;
                case TYPE_ASSOCIATE:
                    if (type == 22) {
                        LLog.d(TAG, "send verify success");
                    }
                    break;
                case TYPE_BIND:
                    if (type == 23) {
                        LLog.d(TAG, "send verify success");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switch defaults to false, so if the key is missing the screen closes before any
        // layout is inflated. onDestroy then sees the default TYPE_LOGIN and sends nothing.
        if (!SdkContext.getInstance().getReadableConfig().getBoolean("lilith_sdk_switcher_login_mobile", false)) {
            finish();
            return;
        }
        setContentView(R.layout.lilith_sdk_domestic_activity_mobile_login);
        phoneInput = (DrawableEditText) findViewById(R.id.phone_num);
        verifyWidget = (VerifyWidget) findViewById(R.id.mobile_verify);
        protocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);
        submitButton = (Button) findViewById(R.id.btn_main);
        logoView = (ImageView) findViewById(R.id.common_logo);

        //其它类型logo显示
        if (!SdkContext.getInstance().isShowLilith()) {
            if (logoView != null) {
                logoView.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }
        }
        //是否显示logo
        if (SdkContext.getInstance().isHideLogo()) {
            if (logoView != null) {
                logoView.setVisibility(View.INVISIBLE);
            }
        }
        //是否显示协议
        if (!SdkContext.getInstance().isShowProtocol()) {
            // INVISIBLE keeps the layout space. It also makes onClick treat the protocol as
            // agreed, because the agreement check there only reads the checkbox when the widget is
            // VISIBLE.
            protocolWidget.setVisibility(View.INVISIBLE);
        }

        Window window = getWindow();
        if (window != null) {
            // Wrapping the content and centring it makes the activity window sit like a dialog
            // over the previous screen.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        DialogFactory.applyStyle(phoneInput,
                new EditTextStyle(getString(R.string.lilith_sdk_domestic_mobile_login_state_code),
                        getResources().getDimensionPixelSize(R.dimen.lilith_sdk_domestic_font_input),
                        getResources().getColor(R.color.lilith_sdk_font_content_black)));
        // The value 2 matches the position that onDrawableClick treats as the clear button.
        phoneInput.setDirectionEnable(2);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon and its click listener are attached together when the field has
                // text and removed together when it is empty, so an empty field shows no clear
                // icon and takes no icon clicks.
                if (s != null && s.length() > 0) {
                    DialogFactory.setRightDrawable(phoneInput, R.drawable.lilith_sdk_domestic_del_account);
                    phoneInput.setDrawableClickListener(MobileLoginActivity.this);
                } else {
                    DialogFactory.setRightDrawable(phoneInput, null);
                    phoneInput.setDrawableClickListener(null);
                }
            }
        });

        // Missing extras fall back to a null fromPage and TYPE_LOGIN. These fields must be set
        // before the switch below and before onResume registers its callbacks.
        Intent intent = getIntent();
        if (intent != null) {
            fromPage = intent.getStringExtra(FROM_KEY);
            activityType = intent.getIntExtra(ACTIVITY_TYPE_KEY, TYPE_LOGIN);
        }
        // Associate and bind share the bind label.
        switch (activityType) {
            case TYPE_ASSOCIATE:
            case TYPE_BIND:
                submitButton.setText(R.string.lilith_sdk_domestic_mobile_login_btn_bind);
                break;
            case TYPE_LOGIN:
                submitButton.setText(R.string.lilith_sdk_domestic_mobile_login_btn_login);
                break;
            default:
                break;
        }

        submitButton.setOnClickListener(submitListener);
        verifyWidget.setOnAcquireButtonClickListener(new VerifyWidget.AcquireClickListener() {
            @Override
            public boolean onClick(View view) {
                // The code is sent only when the number passes validation; the result then arrives
                // through verifyCallback. The return value is true only when a send was started
                // for a known flow.
                Editable mobile = phoneInput.getText();
                boolean isCorrect = PayErrorHandler.isValidPhoneNumber(MobileLoginActivity.this, mobile);
                if (isCorrect) {
                    // Handler 3 is cast to MobileCodeSender, and the send method is chosen by
                    // activityType.
                    MobileCodeSender sender = (MobileCodeSender) (SdkContext.getInstance().getHandler(3));
                    switch (activityType) {
                        case TYPE_LOGIN:
                            sender.sendLoginCode(mobile.toString());
                            break;
                        case TYPE_ASSOCIATE:
                            sender.sendAssociateCode(mobile.toString());
                            break;
                        case TYPE_BIND:
                            sender.sendBindCode(mobile.toString());
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
                return false;
            }
        });

        // bindSuccess is reset here so that a fresh bind screen reports failure from onDestroy
        // unless a bind success arrives.
        bindSuccess = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A bind screen closing without success still tells the host: type 4 with success false
        // and no user fields. The host therefore receives an outcome either way.
        if (activityType == TYPE_BIND && (!bindSuccess)) {
            //给外层注册的广播发消息
            Intent intent1 = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent1.setPackage(getPackageName());
            intent1.putExtra("type", 4);
            intent1.putExtra("success", false);
            sendBroadcast(intent1);
        }
    }

    @Override
    public
    void onClick(View view) {
        if (view == submitButton) {
            Editable mobile = phoneInput.getText();
            Editable verifyCode = verifyWidget.getVerifyCode();
            // When the protocol widget is hidden, agreement counts as given.
            boolean isChecked = (protocolWidget.getVisibility() == View.VISIBLE) ? (protocolWidget.getChecked()) : true;
            // The checks run in order: phone, then code, then agreement. The first one that fails
            // stops the rest, and nothing is started.
            if (PayErrorHandler.isValidPhoneNumber(this, mobile) && PayErrorHandler.isValidVerifyCode(this, verifyCode)
                    && PayErrorHandler.checkProtocolAgreed(this, isChecked)) {
                Map<String, String> params = new HashMap<>();
                // For example, TYPE_LOGIN with code 12345 builds params player_id set to the typed
                // number and pass set to 12345, shows the dialog and calls startLogin.
                switch (activityType) {
                    case TYPE_LOGIN:
                        // If the registry returns null, no dialog is shown and nothing is sent, so
                        // the click has no visible effect.
                        loginStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_MOBILE_LOGIN, this);
                        params.put("player_id", mobile.toString());
                        params.put("pass", verifyCode.toString());
                        if (loginStrategy != null) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                            loadingDialog.show();
                            loginStrategy.setLoginInfo(params).startLogin();
                        }
                        break;
                    // Association ignores params and passes the number and code straight to the
                    // handler registered under 5. Its result arrives through associateCallback.
                    case TYPE_ASSOCIATE:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                        loadingDialog.show();
                        AccountQuery accountQuery = (AccountQuery) SdkContext.getInstance().getHandler(5);
                        accountQuery.associateMobile(mobile.toString(), verifyCode.toString());
                        break;
                    case TYPE_BIND:
                        // This builds the same params as login but calls startBind. The outcome is
                        // delivered to bindCallback.
                        loginStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_MOBILE_LOGIN, this);
                        params.put("player_id", mobile.toString());
                        params.put("pass", verifyCode.toString());
                        if (loginStrategy != null) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                            loadingDialog.show();
                            loginStrategy.setLoginInfo(params).startBind();
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * This is left empty because login success is handled by loginCallback.
     */
    @Override
    public void onLoginSucceeded(int loginType, Map<String, String> loginInfo, BaseLoginStrategy strategy) {

    }

    /**
     * A failure at the strategy level only dismisses the dialog; error messages come from the
     * registered callbacks.
     */
    @Override
    public void onLoginFailed(int errorType, Map<String, String> extras, BaseLoginStrategy strategy) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * onPause mirrors onResume and switches on the same activityType, so each registration is
     * undone while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(verifyCallback);
        switch (activityType) {
            case TYPE_LOGIN:
                unregisterCallback(loginCallback);
                break;
            case TYPE_BIND:
                unregisterCallback(bindCallback);
                break;
            case TYPE_ASSOCIATE:
                unregisterCallback(associateCallback);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerCallback is called again on every resume, so the callbacks are active only
        // between onResume and onPause.
        registerCallback(verifyCallback, 0);
        switch (activityType) {
            case TYPE_LOGIN:
                registerCallback(loginCallback, 0);
                break;
            case TYPE_BIND:
                registerCallback(bindCallback, 0);
                break;
            case TYPE_ASSOCIATE:
                registerCallback(associateCallback, 0);
                break;
        }
    }

    /**
     * Returning false lets the event continue to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDrawableClick(View view, int position, Drawable drawable) {
        boolean res = false;
        // index 2 is the clear button on the right
        if (position == 2) {
            phoneInput.setText("");
            phoneInput.setSelection(0);
            res = true;
        }
        return res;
    }
}
