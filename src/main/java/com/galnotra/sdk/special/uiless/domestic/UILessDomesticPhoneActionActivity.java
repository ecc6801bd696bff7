/*
 * Runs one screen where a user either binds a phone number (type 0) or switches to a phone-number
 * login (type 2), using an SMS verification code. onCreate reads the source and identify extras,
 * then inflates a portrait or landscape layout. In landscape it points phoneNumberEdit and
 * vercodeEdit at the two ContentStateDrawableEditText fields, so the rest of the class reads one
 * pair of inputs. handleIntent sets the action type and the texts that depend on it. onResume and
 * onPause add and remove the listeners for that type. onClick checks the inputs and then either
 * asks handler 3 to send a code or starts the bind or login. The get-code button counts down from
 * the shared AuthCodeTimer singleton, which refreshGetCodeButton reads on each tick.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.MobileCodeSender;
import com.galnotra.sdk.AuthCodeTimer;
import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.ErrorListener;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.PhoneTextWatcher;
import com.galnotra.sdk.AuthCodeTextWatcher;
import com.galnotra.sdk.PhoneActionSessionListener;
import com.galnotra.sdk.PhoneActionSmsListener;
import com.galnotra.sdk.PhoneActionAccountListener;
import com.galnotra.sdk.SwitchConfirmListener;
import com.galnotra.sdk.SwitchCancelListener;
import com.galnotra.sdk.CountdownTickTask;
import com.galnotra.sdk.PhoneLoginCallback;
import com.galnotra.sdk.LoginFlowHelper;
import com.galnotra.sdk.LoginBroadcaster;

import java.util.HashMap;
import java.util.Map;

/**
 * Every view click arrives in onClick through a DebouncedClickListener wrapper. In portrait, focus
 * changes on the phone field arrive in onFocusChange. LoginListener receives the result of the
 * bind strategy that onClick creates.
 */
public class UILessDomesticPhoneActionActivity extends NotchActivity
        implements View.OnClickListener, View.OnFocusChangeListener, BaseLoginStrategy.LoginListener {

    private static final String TAG = "UILessDomesticPhoneActionActivity";

    /**
     * Only types 0 and 2 are handled, and every switch ignores other values. If no action-type
     * extra ever arrives, the field keeps its default 0, which is bind.
     */
    private static final int PHONE_ACTION_TYPE_BIND = 0;
    private static final int PHONE_ACTION_TYPE_SWITCH = 2;
    private static final String EXTRA_KEY_FROM = "from";
    private static final String EXTRA_KEY_SHOULD_IDENTIFY = "should_identify";
    private static final String EXTRA_KEY_PHONE_ACTION_TYPE = "phone_action_type";
    private static final int DEFAULT_VALUE = 0;
    /**
     * When a result comes back with this request code, onActivityResult reports RESULT_OK and
     * finishes, whatever result code the finished activity returned.
     */
    private static final int REQUEST_IDENTIFY_VERIFY = 9001;

    // phone number edit box
    private EditText phoneNumberEdit;
    // verification code edit box
    private EditText vercodeEdit;
    // login/bind button
    private Button bindButton;
    // get/retry obtain verification code button for phone verification
    private Button getCodeButton;
    // invalid phone number tip view
    private TextView phoneErrorView;
    /**
     * The close, own-user and other-bind views exist only in the portrait layout and stay null in
     * landscape. onClick's identity checks still work because the clicked view is never null.
     */
    private RelativeLayout closeLayout;
    private TextView ownUserView;
    private TextView otherBindView;
    // phone action type (bind or switch)
    private int phoneActionType;
    // source type
    private int from;
    // whether should identify or not
    private boolean shouldIdentify;

    /**
     * Set only in portrait, where it is handed to the notch setup as the content area.
     */
    private LinearLayout safeLayout;
    /**
     * Holds the strategy from the bind path, or from the switch path when LoginFlowHelper returns
     * one. A null result leaves the earlier strategy in place.
     */
    private BaseLoginStrategy loginStrategy;
    /**
     * While true, refreshGetCodeButton returns at once and posts no further tick, so the countdown
     * stops until onResume calls it again.
     */
    private boolean paused = false;
    /**
     * Ticks are posted on the main looper, so the button updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView bgLogoView;
    /**
     * These three widgets are set only in landscape, and onDestroy checks for null before removing
     * the watchers.
     */
    private ContentStateDrawableEditText phoneText;
    private ContentStateDrawableEditText authCodeText;
    private ProtocolWidget protocolWidget;

    /**
     * Both watchers are created with this activity and are attached only to the landscape fields
     * in onCreate.
     */
    private final TextWatcher phoneWatcher = new PhoneTextWatcher(this);

    private final TextWatcher authCodeWatcher = new AuthCodeTextWatcher(this);

    /**
     * Created once per instance, so onPause can remove the same objects that onResume added.
     */
    private final LoginCallback sessionListener = new PhoneActionSessionListener(this);

    private final ErrorListener smsListener = new PhoneActionSmsListener(this);

    private final BindCallback accountListener = new PhoneActionAccountListener(this);

    // Accessors used by the listener classes
    public static ContentStateDrawableEditText getPhoneText(UILessDomesticPhoneActionActivity activity) {
        return activity.phoneText;
    }

    public static ContentStateDrawableEditText getAuthCodeText(UILessDomesticPhoneActionActivity activity) {
        return activity.authCodeText;
    }

    public static EditText getPhoneNumberEdit(UILessDomesticPhoneActionActivity activity) {
        return activity.phoneNumberEdit;
    }

    public static boolean shouldIdentify(UILessDomesticPhoneActionActivity activity) {
        return activity.shouldIdentify;
    }

    /**
     * Goes through the private method, so callers outside the class are subject to the same pause
     * guard.
     */
    public static void refreshGetCodeButton(UILessDomesticPhoneActionActivity activity) {
        activity.refreshGetCodeButton();
    }

    public static void showSwitchDialog(UILessDomesticPhoneActionActivity activity) {
        activity.showSwitchDialog();
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must choose
     * cancel or confirm.
     */
    private void showSwitchDialog() {
        final AlertDialog dialog = DialogFactory.createBuilder(this)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_sp_uiless_domestic_phone_action_switch_msg)
                .setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel,
                        new SwitchCancelListener(this))
                .setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm,
                        new SwitchConfirmListener(this))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        DialogFactory.applyDialogStyle(dialog, null);
        // The dialog is shown only while the activity is not finishing. Any exception from show is
        // logged instead of thrown, since the window may already be gone.
        try {
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            LLog.w(TAG, "warning:", e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Defaults are set first, and each extra replaces them only when it is present.
        from = DEFAULT_VALUE;
        shouldIdentify = false;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_KEY_FROM)) {
                from = intent.getIntExtra(EXTRA_KEY_FROM, DEFAULT_VALUE);
            }
            if (intent.hasExtra(EXTRA_KEY_SHOULD_IDENTIFY)) {
                shouldIdentify = intent.getBooleanExtra(EXTRA_KEY_SHOULD_IDENTIFY, false);
            }
        }

        // The inherited orientation value 2 equals Configuration.ORIENTATION_LANDSCAPE, so any
        // other value uses the portrait layout.
        if (super.orientation != 2) {

            setContentView(R.layout.lilith_sdk_sp_uiless_domestic_phone_action_portrait);
            setNotchPadding(new Rect(0, 0, 0, 0));
            getCodeButton = (Button) findViewById(R.id.btn_domestic_phone_get_vercode);
            bindButton = (Button) findViewById(R.id.btn_domestic_phone_bind);
            safeLayout = (LinearLayout) findViewById(R.id.ll_domestic_phone_safe);
            super.setupNotchContent(safeLayout, R.color.pickerview_bgColor_default);
            closeLayout = (RelativeLayout) findViewById(R.id.rl_domestic_phone_close);
            // Each clickable view gets its own debounced wrapper around this activity.
            closeLayout.setOnClickListener(new DebouncedClickListener(this));
            ownUserView = (TextView) findViewById(R.id.tv_domestic_phone_own_user);
            otherBindView = (TextView) findViewById(R.id.tv_domestic_phone_other_bind);
            ownUserView.setOnClickListener(new DebouncedClickListener(this));
            otherBindView.setOnClickListener(new DebouncedClickListener(this));
            phoneErrorView = (TextView) findViewById(R.id.tv_domestic_phone_phone_err_tip);
            phoneNumberEdit = (EditText) findViewById(R.id.et_domestic_phone_phone_number);
            vercodeEdit = (EditText) findViewById(R.id.et_domestic_phone_vercode_number);
            // The focus listener is added only here because the error tip it toggles exists only
            // in the portrait layout.
            phoneNumberEdit.setOnFocusChangeListener(this);
            bgLogoView = (ImageView) findViewById(R.id.iv_domestic_phone_bg_logo);



        } else {
            setContentView(R.layout.lilith_sdk_sp_uiless_domestic_phone_action_layout);

            phoneText = (ContentStateDrawableEditText) findViewById(R.id.phone_text);
            authCodeText = (ContentStateDrawableEditText) findViewById(R.id.auth_code_text);
            getCodeButton = (Button) findViewById(R.id.acquire_auth_code_btn);
            bindButton = (Button) findViewById(R.id.submit_btn);
            protocolWidget = (ProtocolWidget) findViewById(R.id.protocol_widget);

            authCodeText.addTextChangedListener(authCodeWatcher);
            phoneText.addTextChangedListener(phoneWatcher);
            protocolWidget.setProtocolActivityScale(1.21f);
            // From here on, both orientations use phoneNumberEdit and vercodeEdit.
            phoneNumberEdit = phoneText;
            vercodeEdit = authCodeText;

        }

        // Starts with an empty code field.
        vercodeEdit.setText("");
        bindButton.setOnClickListener(new DebouncedClickListener(this));
        getCodeButton.setOnClickListener(new DebouncedClickListener(this));
        // Must run after the views are bound, because handleIntent writes to the buttons, the
        // title and the protocol widget.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_IDENTIFY_VERIFY:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The action type changes only when its extra is present, so a new intent without it keeps the
     * current type. A non-empty phone_number extra fills the phone field. Its presence alone shows
     * a toast and re-enables the get-code button, even during a countdown, until the next refresh.
     */
    private void handleIntent(Intent intent) {
        String phoneNumber = null;
        if (intent != null) {
            if (intent.hasExtra(EXTRA_KEY_PHONE_ACTION_TYPE)) {
                phoneActionType = intent.getIntExtra(
                        EXTRA_KEY_PHONE_ACTION_TYPE, PHONE_ACTION_TYPE_SWITCH);
            }
            if (intent.hasExtra("phone_number")) {
                phoneNumber = intent.getStringExtra("phone_number");
                ToastHelper.makeText(this,
                        R.string.lilith_sdk_sp_uiless_domestic_bind_phone_go_phone, 0).show();
                getCodeButton.setEnabled(true);
                getCodeButton.setText(
                        R.string.lilith_sdk_sp_uiless_domestic_phone_action_btn_acquire_auth_code);
            }
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberEdit.setText(phoneNumber);
        }
        // In switch mode the submit button reads as a switch action in both layouts.
        if (phoneActionType == PHONE_ACTION_TYPE_SWITCH) {
            bindButton.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_right_btn_switch);
        }

        // In landscape, bind shows the protocol widget and switch hides it. While it is hidden,
        // onClick treats the agreement as given.
        if (super.orientation == 2) {
            switch (phoneActionType) {
                case PHONE_ACTION_TYPE_BIND:
                    setTitleRes(R.string.lilith_sdk_sp_uiless_domestic_phone_action_bind_title);
                    protocolWidget.setVisibility(View.VISIBLE);
                    break;
                case PHONE_ACTION_TYPE_SWITCH:
                    setTitleRes(R.string.lilith_sdk_sp_uiless_domestic_phone_action_switch_title);
                    protocolWidget.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // In portrait switch mode, the other-bind view gets the other-login text and the
            // own-user entry is hidden.
            if (phoneActionType == PHONE_ACTION_TYPE_SWITCH) {
                otherBindView.setText(R.string.lilith_sdk_sp_uiless_domestic_bind_btn_other_login);
                ownUserView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Restarts the countdown display if time remains on the shared timer.
        refreshGetCodeButton();
        // The session listener is added for every type. The account listener is added only for
        // bind, and the SMS listener for bind and switch.
        registerCallback(sessionListener, 0);
        switch (phoneActionType) {
            case PHONE_ACTION_TYPE_BIND:
                registerCallback(accountListener, 0);
                registerCallback(smsListener, 0);
                break;
            case PHONE_ACTION_TYPE_SWITCH:
                registerCallback(smsListener, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the listeners are removed, so any tick that is still queued returns without
        // touching the button.
        paused = true;
        unregisterCallback(sessionListener);
        switch (phoneActionType) {
            case PHONE_ACTION_TYPE_BIND:
                unregisterCallback(accountListener);
                unregisterCallback(smsListener);
                break;
            case PHONE_ACTION_TYPE_SWITCH:
                unregisterCallback(smsListener);
                break;
            default:
                break;
        }
    }

    private void refreshGetCodeButton() {
        if (paused) {
            return;
        }
        // Integer division rounds down to whole seconds. For example, 59,500 ms left gives 59, and
        // 800 ms gives 0, which enables the button even though the timer has not fully run out.
        long leftTime = AuthCodeTimer.getInstance().getRemainingMillis() / 1000L;
        if (leftTime <= 0L) {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(
                    R.string.lilith_sdk_sp_uiless_domestic_phone_action_btn_acquire_auth_code);
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(getString(R.string.lilith_sdk_sp_uiless_domestic_phone_action_btn_acquire_auth_code_disabled, String.valueOf(leftTime)));
            // Each refresh that finds time left posts one tick a second later.
            handler.postDelayed(new CountdownTickTask(this), 1000L);
        }
    }

    private void startLogin(LoginType type, Map<String, String> map) {
        // Loading is shown before the flow starts. Success or failure is reported to the
        // PhoneLoginCallback built with this activity.
        showLoading(getString(R.string.lilith_sdk_domestic_loading));
        BaseLoginStrategy strategy = LoginFlowHelper.startLogin(
                this, type, map, new PhoneLoginCallback(this));
        if (strategy != null) {
            loginStrategy = strategy;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are non-null only in landscape, the only case where the watchers were added.
        if (phoneText != null && authCodeText != null) {
            phoneText.removeTextChangedListener(phoneWatcher);
            authCodeText.removeTextChangedListener(authCodeWatcher);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons run the same checks in order: the protocol agreement when the widget
        // exists, then the phone number. A failed check returns, and the check helpers receive
        // this activity.
        if (v == getCodeButton) {
            boolean policyChecked = true;
            if (protocolWidget != null) {
                if (protocolWidget.getVisibility() == View.VISIBLE) {
                    policyChecked = protocolWidget.getChecked();
                }
                if (!PayErrorHandler.checkProtocolAgreed(this, policyChecked)) {
                    return;
                }
            }

            String phoneNumber = phoneNumberEdit.getText().toString();
            if (!PayErrorHandler.isValidPhoneNumber(this, phoneNumber)) {
                return;
            }

            // The shared timer starts before the code request is sent. The first tick comes after
            // 100 ms, so the button shows the disabled state almost at once.
            AuthCodeTimer.getInstance().start();
            handler.postDelayed(new CountdownTickTask(this), 100L);
            showLoading(getString(R.string.lilith_sdk_domestic_loading));
            // Handler id 3 is cast to MobileCodeSender. Bind sends a bind code and switch sends a
            // login code, and any other type sends nothing, though loading is still shown.
            MobileCodeSender manager = (MobileCodeSender) SdkContext.getInstance().getHandler(3);
            switch (phoneActionType) {
                case PHONE_ACTION_TYPE_BIND:
                    manager.sendBindCode(phoneNumber);
                    break;
                case PHONE_ACTION_TYPE_SWITCH:
                    manager.sendLoginCode(phoneNumber);
                    break;
                default:
                    break;
            }
        } else if (v == bindButton) {
            boolean policyChecked = true;
            if (protocolWidget != null) {
                if (protocolWidget.getVisibility() == View.VISIBLE) {
                    policyChecked = protocolWidget.getChecked();
                }
                if (!PayErrorHandler.checkProtocolAgreed(this, policyChecked)) {
                    return;
                }
            }

            String phoneNumber = phoneNumberEdit.getText().toString();
            if (!PayErrorHandler.isValidPhoneNumber(this, phoneNumber)) {
                return;
            }

            String authCode = vercodeEdit.getText().toString();
            if (!PayErrorHandler.isValidVerifyCode(this, authCode)) {
                return;
            }

            // The phone number goes under player_id and the verification code under pass, for
            // either action.
            Map<String, String> map = new HashMap<String, String>();
            map.put("player_id", phoneNumber);
            map.put("pass", authCode);
            switch (phoneActionType) {
                case PHONE_ACTION_TYPE_BIND:
                    // Bind creates a mobile-login strategy with this activity as its listener and
                    // calls startBind with the map. If no strategy is returned, the click does
                    // nothing further.
                    loginStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_MOBILE_LOGIN, this);
                    if (loginStrategy != null) {
                        showLoading(getString(R.string.lilith_sdk_domestic_loading));
                        loginStrategy.setLoginInfo(map);
                        loginStrategy.startBind();
                    }
                    break;
                case PHONE_ACTION_TYPE_SWITCH:
                    // Switch uses the shared login flow and not this activity's LoginListener
                    // methods.
                    startLogin(LoginType.TYPE_MOBILE_LOGIN, map);
                    break;
                default:
                    break;
            }
        } else if (v == closeLayout) {
            finish();
        } else if (v == ownUserView) {
            // The current screen finishes and a new instance opens in switch mode, carrying over
            // the source and identify flags.
            finish();
            Intent intent = new Intent(this, UILessDomesticPhoneActionActivity.class);
            intent.putExtra(EXTRA_KEY_PHONE_ACTION_TYPE, PHONE_ACTION_TYPE_SWITCH);
            intent.putExtra(EXTRA_KEY_FROM, from);
            intent.putExtra(EXTRA_KEY_SHOULD_IDENTIFY, shouldIdentify);
            startActivity(intent);
        } else if (v == otherBindView) {
            // In switch mode the switch screen opens unless the source value is 2. In every case
            // this screen then finishes.
            if (phoneActionType == PHONE_ACTION_TYPE_SWITCH) {
                if (from != 2) {
                    startActivity(new Intent(this, UILessDomesticSwitchActivity.class));
                }
            }
            finish();
        }
    }

    @Override
    public void onLoginSucceeded(int type, Map<String, String> map, BaseLoginStrategy strategy) {
        // The loading indicator is shown again rather than hidden.
        LLog.d(TAG, "pre login succeed...");
        showLoading(getString(R.string.lilith_sdk_domestic_loading));
    }

    @Override
    public void onLoginFailed(int error, Map<String, String> map, BaseLoginStrategy strategy) {
        LLog.d(TAG, "pre login failed, error = " + error);
        // Loading is hidden on every failure, but a broadcast goes out only when the strategy is
        // non-null: a bind-failed broadcast for bind, or a login-required broadcast with the
        // strategy's type and error code for switch.
        hideLoading();
        if (strategy != null) {
            switch (phoneActionType) {
                case PHONE_ACTION_TYPE_BIND:
                    LoginBroadcaster.sendBindFailedBroadcast(this, false);
                    break;
                case PHONE_ACTION_TYPE_SWITCH:
                    LoginBroadcaster.sendLoginRequiredBroadcast(this, strategy.getType(), error, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isPortraitLayout() {
        // Returns true for every orientation except landscape, including undefined and square.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isPortrait() {
        // Uses the same rule as isPortraitLayout.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks only when the portrait phone field loses focus. The tip shows for empty or
        // invalid input, and the validator is called with a null context. INVISIBLE keeps the
        // tip's space in the layout.
        if (v == phoneNumberEdit && !hasFocus) {
            if (TextUtils.isEmpty(phoneNumberEdit.getText())
                    || !PayErrorHandler.isValidPhoneNumber(null, phoneNumberEdit.getText())) {
                phoneErrorView.setVisibility(View.VISIBLE);
            } else {
                phoneErrorView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
