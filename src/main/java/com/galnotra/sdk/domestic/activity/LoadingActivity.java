/*
 * Shows the login chooser dialog: updateScale builds the layout, adds a button for each login type
 * that StrategyRegistry reports as enabled, and keeps the created strategies in a map keyed by
 * type. Strategy buttons pass through loginInterceptor, which blocks the click until the protocol
 * is accepted and otherwise shows a loading dialog. The mobile and account buttons bypass the
 * strategies and open their own activities through onClick. Login outcomes arrive on
 * loginCallback, registered only while resumed, which dismisses the dialog and either reports the
 * error or opens LoginSuccessActivity. The strategy's failure listener only dismisses the dialog.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnotra.sdk.ActivityLoginCallback;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class LoadingActivity extends CommonTitleActivity implements View.OnClickListener, BaseLoginStrategy.LoginListener {
    public static final String TAG = "LoadingActivity";

    /**
     * Shared by the interceptor and both failure paths, so whichever result arrives first can
     * dismiss it.
     */
    public LoadingDialog loadingDialog;

    public LinearLayout loginButtonGroup;

    public ProtocolWidget protocolWidget;

    public View registerButton;

    public View mobileLoginButton;

    /**
     * Strategies keyed by login type; a second strategy of the same type replaces the first, and
     * updateScale clears the map before rebuilding.
     */
    public final Map<LoginType, BaseLoginStrategy> strategies = new HashMap<>();

    public ImageView logoImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        updateScale();
    }

    /**
     * Rebuilds the whole screen; removing the old buttons and clearing the strategies first keeps
     * a repeated call from duplicating them.
     */
    private void updateScale() {
        setContentView(R.layout.lilith_sdk_domestic_activity_loading);

        loginButtonGroup = (LinearLayout) findViewById(R.id.login_btn_group);
        protocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);

        logoImage = (ImageView) findViewById(R.id.common_logo);

        if(!SdkContext.getInstance().isShowLilith()) {
            if(logoImage != null) {
                logoImage.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }
        }

        // The hidden logo uses INVISIBLE, so it still takes up its space in the layout.
        if(SdkContext.getInstance().isHideLogo()) {
            if(logoImage != null) {
                logoImage.setVisibility(View.INVISIBLE);
            }
        }

        // The protocol widget is also made INVISIBLE rather than GONE, and that visibility is what
        // loginInterceptor checks later.
        if(!SdkContext.getInstance().isShowProtocol()){
            protocolWidget.setVisibility(View.INVISIBLE);
        }

        Window window = getWindow();

        if(window != null) {
            // The window wraps its content and is centered, so the dialog is sized by the buttons
            // that end up in the group.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // With both the protocol and the logo hidden, the button group is centered in its parent
        // instead of keeping its layout position.
        if(!SdkContext.getInstance().isShowProtocol() && SdkContext.getInstance().isHideLogo()){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loginButtonGroup.setLayoutParams(layoutParams);
        }

        // Both title buttons are removed, and onBackClicked is also empty, so the title bar shows
        // neither.
        setRightButtonVisibility(View.GONE);

        setLeftButtonVisibility(View.GONE);

        loginButtonGroup.removeAllViews();

        strategies.clear();

        // Buttons are added in a fixed order that sets their on-screen order: quick login, mobile,
        // account, then TYPE_WECHAT_LOGIN and TYPE_QQ_LOGIN; each appears only when its type is
        // enabled.
        if(StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QUICK_LOGIN)) {
            addLoginButton(
                    StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QUICK_LOGIN, this),
                    loginButtonGroup,
                    null,
                    loginInterceptor
            );
        }

        if(StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_MOBILE_LOGIN)) {
            // Mobile and account login do not use a strategy; their buttons go to clickListener
            // and are handled in onClick, so they skip loginInterceptor and its protocol check.
            mobileLoginButton = new CommonLoginButton1(this)
                    .setIcon(getResources().getDrawable(R.drawable.lilith_sdk_domestic_mobile_login_icon1))
                    .setLabel(getResources().getString(R.string.lilith_sdk_domestic_mobile_login));


            mobileLoginButton.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            mobileLoginButton.setOnClickListener(clickListener);

            loginButtonGroup.addView(mobileLoginButton);
        }

        if(StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_LILITH_LOGIN)) {
            registerButton = new CommonLoginButton1(this)
                    .setIcon(getResources().getDrawable(R.drawable.lilith_sdk_domestic_lilith_login_icon1))
                    .setLabel(getResources().getString(R.string.lilith_sdk_domestic_lilith_login));

            registerButton.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            registerButton.setOnClickListener(clickListener);

            loginButtonGroup.addView(registerButton);
        }

        if(StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_WECHAT_LOGIN)) {
            addLoginButton(
                    StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WECHAT_LOGIN, this),
                    loginButtonGroup,
                    null,
                    loginInterceptor);
        }

        if(StrategyRegistry.isLoginTypeEnabled(LoginType.TYPE_QQ_LOGIN)) {
            addLoginButton(
                    StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QQ_LOGIN, this),
                    loginButtonGroup,
                    null,
                    loginInterceptor);
        }
    }

    /**
     * Registers the strategy and appends its button; a null strategy or parent is skipped, and a
     * strategy that returns no button is still kept in the map. loginInfo is null at every call
     * here.
     */
    private void addLoginButton(BaseLoginStrategy strategy, ViewGroup parentView, Map<String, String> loginInfo, BaseLoginStrategy.ExternalClickListener externalClickListener) {
        if(strategy == null || parentView == null) {
            return;
        }

        strategies.put(strategy.getType(), strategy);

        View loginButton = strategy.setLoginInfo(loginInfo)
                .setExternalClickListener(externalClickListener)
                .createLoginButton();

        if(loginButton != null) {
            parentView.addView(loginButton);
        }
    }

    // Returning true blocks the login when the protocol has not been accepted
    public final BaseLoginStrategy.ExternalClickListener loginInterceptor = new BaseLoginStrategy.ExternalClickListener() {
        @Override
        public boolean onClick(View v, BaseLoginStrategy strategy) {
            // A hidden protocol widget counts as accepted, so only a visible, unchecked box blocks
            // the login.
            if(!PayErrorHandler.checkProtocolAgreed(
                    LoadingActivity.this,
                    protocolWidget.getVisibility() == View.VISIBLE? protocolWidget.getChecked() : true
            )){
                return true;
            }

            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Any previous loading dialog is dismissed first so only one is showing, and returning
            // false lets the strategy go on with the login.
            loadingDialog = new LoadingDialog(LoadingActivity.this)
                    .setMessage(R.string.lilith_sdk_domestic_loading);

            loadingDialog.show();

            return false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        unregisterCallback(loginCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, paired with the unregister in onPause.
        registerCallback(loginCallback, 0);
    }

    /**
     * Left empty so the title's back action does nothing on this screen.
     */
    @Override
    public void onBackClicked() {

    }

    public final LoginCallback loginCallback = new ActivityLoginCallback(this) {

        @Override
        public void onLoginFailed(int errcode, Map<String, String> data, JSONObject contextJson) {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            LLog.d(TAG, "Login failed, errCode = " + errcode);
            PayErrorHandler.handleError(LoadingActivity.this, errcode);

            // After the generic error handling, the device-id error code also marks this device
            // through DeviceUtils.
            if(errcode == ErrorConstants.ERR_SERVER_DEVICE_ID_ODD) {
                DeviceUtils.setStatusToOddDevice(LoadingActivity.this);
            }
        }

        @Override
        public void onLoginSuccess(int errcode, Map<String, String> data, JSONObject contextJson) {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // LoginSuccessActivity.start launches the next screen and then calls
            // BaseActivity.finishAllActivities.
            LoginSuccessActivity.start(LoadingActivity.this);
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = null;

        if(v == registerButton) {
            intent = new Intent(this, RegisterActivity.class);
        } else if(v == mobileLoginButton) {
            intent = new Intent(this, MobileLoginActivity.class);
        } else {
            // Clicks from any other view are ignored.
            return;
        }

        // Both target screens receive activity_type 1, while LoginSuccessActivity opens the same
        // screens with 2.
        intent.putExtra("activity_type", 1);

        startActivity(intent);
    }

    /**
     * Initialized at construction, before updateScale runs from onCreate, so the buttons receive a
     * non-null listener.
     */
    public final DebouncedClickListener clickListener = new DebouncedClickListener(this);

    @Override
    public void onLoginSucceeded(int loginType, Map<String, String> loginResult, BaseLoginStrategy strategy) {
        if(loginResult != null && loginResult.containsKey("type")) {
            Integer.parseInt(loginResult.get("type"));
        }
    }

    @Override
    public void onLoginFailed(int errcode, Map<String, String> loginResult, BaseLoginStrategy strategy) {
        // Only the dialog is dismissed here. onLoginFailed in loginCallback also runs handleError.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
