/*
 * Lets the current user bind a mobile number to their account, then sends them on to identity
 * verification or reports success. onCreate builds the layout and hands the phone and code inputs
 * to a PhoneBindPresenter, which calls back onGetVerifyCodeClicked and onSubmit. onSubmit stops
 * until the protocol is agreed, then starts a mobile login strategy in bind mode. Strategy
 * failures come back through the LoginListener methods, while bind results arrive on bindCallback,
 * which is registered in onResume and unregistered in onPause. A number already bound to another
 * account leads to a switch-account dialog.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.PhoneBindPresenter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.widget.ProtocolWidgetNew;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号页
 */
public class UILessDomesticBindPhoneActivity extends PrivacyCheckStateBaseActivity implements View.OnClickListener,
        PhoneBindPresenter.PhoneBindListener,BaseLoginStrategy.LoginListener {

    public static final String TAG = "UILessDomesticPhoneActionActivity";

    public ImageView closeButton;
    public TextView skipButton; //跳过绑定

    public RelativeLayout safeLayout;

    public PhoneBindPresenter phoneBindPresenter;


    /**
     * Value of the "from" intent extra, 0 when absent; 4 turns the close icon into a back arrow
     * and shows the skip button.
     */
    public int sourceType = 0;
    /**
     * Counts verify-code clicks on this instance only, so the reported count starts again from 1
     * in each new activity.
     */
    public int verifyCodeCount = 0;
    /**
     * Assigned on each submit that passes the protocol check, possibly to null when no mobile
     * strategy is created.
     */
    public BaseLoginStrategy loginStrategy;
    /**
     * Strategies that reported login success, keyed by their login type together with the info
     * they returned; a second success of the same type replaces the earlier pair.
     */
    public final Map<LoginType, Pair<BaseLoginStrategy, Map<String, String>>> preLoginStrategies = new HashMap<>();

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
        finish();
    }

    /**
     * Both result paths first clear the loading indicator that onSubmit showed before starting the
     * bind.
     */
    public final BindCallback bindCallback = new BindCallback() {
        @Override
        public void onBindSucceeded(int errCode, Map<String, String> verifyInfo, JSONObject data) {
            hideLoading();
            UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
            User user = userManager.getCurrentUser();
            // An unidentified user is sent to identity verification, and an identified one gets
            // the bind-success broadcast instead; neither branch finishes this page.
            if (!user.userInfo.isIdentified()) {
                Intent intent = new Intent(UILessDomesticBindPhoneActivity.this, UILessDomesticIdentifyActivity.class);
                startActivity(intent);
            }else {
                LoginBroadcaster.sendBindSuccessBroadcast(UILessDomesticBindPhoneActivity.this);
            }
        }

        @Override
        public void onBindFailed(int errCode, Map<String, String> verifyInfo, JSONObject data) {
            hideLoading();
            LLog.d(TAG, "Bind failed, errCode = " + errCode);
            // 该手机号已绑定其他账号，提示切换账号
            if (errCode == ErrorConstants.ERR_SERVER_UIN_HAS_BOUND) {
                showSwitchAccountDialog(verifyInfo);
            } else {
                // Every other error code goes to the shared handler, tagged as a mobile-login
                // error.
                PayErrorHandler.handleError(UILessDomesticBindPhoneActivity.this, errCode, LoginType.TYPE_MOBILE_LOGIN);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Close just finishes; skip, visible only when sourceType is 4, may open identity
        // verification before finishing.
        if (v == closeButton) {
            finish();
        } else if(v == skipButton) {
            identifyOrFinish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // FLAG_SECURE keeps the phone number and code out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(!isLandscape()
                ? R.layout.lilith_sdk_sp_uiless_domestic_bind_phone_portrait
                : R.layout.lilith_sdk_sp_uiless_domestic_bind_phone_landscape);

        // Without the extra, sourceType keeps its default of 0, giving the close icon and a hidden
        // skip button.
        if(intent != null && intent.hasExtra("from")) {
            sourceType = intent.getIntExtra("from", 0);
        }

        Rect paddingRect = new Rect(0, 0, 0, 0);
        setNotchPadding(paddingRect);
        safeLayout = (RelativeLayout) findViewById(R.id.rl_domestic_bind_phone_safe);
        //动态设置背景
        super.setupNotchContent(safeLayout, R.color.lilith_portrait_bg_color_3);

        closeButton = (ImageView) findViewById(R.id.iv_domestic_bind_phone_close);
        skipButton = (TextView) findViewById(R.id.tv_domestic_bind_phone_skip);

        // Both buttons route to this activity's onClick through a DebouncedClickListener wrapper.
        closeButton.setOnClickListener(new DebouncedClickListener(this));
        skipButton.setOnClickListener(new DebouncedClickListener(this));

        PhoneBindPresenter.PhoneBindViews views = new PhoneBindPresenter.PhoneBindViews();
        views.phoneInput = (EditText) findViewById(R.id.et_domestic_phone_number);
        views.codeInput = (EditText) findViewById(R.id.et_domestic_vercode);
        views.errorTip = (TextView) findViewById(R.id.tv_domestic_phone_err_tip);
        views.getCodeButton = (Button) findViewById(R.id.btn_domestic_get_vercode);
        views.submitButton = (Button) findViewById(R.id.btn_domestic_submit);

        // The presenter drives the phone and code inputs and reports back through this activity as
        // its PhoneBindListener.
        phoneBindPresenter = new PhoneBindPresenter(this, views,
                0, this);

        if (sourceType == 4) {
            closeButton.setImageResource(R.drawable.lilith_sdk_domestic_icon_back);
            skipButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setImageResource(R.drawable.lilith_sdk_domestic_icon_close);
            skipButton.setVisibility(View.GONE);
        }

        // checkBox and agreed are inherited; onSubmit reads agreed before any bind starts.
        checkBox = (ProtocolWidgetNew) findViewById(R.id.widget_protocol);
        initCheckBox();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the callback registration made in onResume and pauses the presenter alongside it.
        unregisterCallback(bindCallback);
        phoneBindPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCallback(bindCallback, 0);
        phoneBindPresenter.resume();
    }

    private void showSwitchAccountDialog(final Map<String, String> verifyInfo) {
        // Not cancelable and not dismissed by outside touches, so the user must pick one of the
        // two buttons.
        final AlertDialog dialog = DialogFactory.createBuilder(this)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_sp_uiless_domestic_phone_action_switch_msg)
                .setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            LLog.tr("click_bind_account_exist_switch");
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm finishes this page before opening the switch page, passing
                        // verifyInfo's "player_id" entry as "phone_number" only when it is
                        // non-empty.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LLog.tr("click_bind_account_exist_switch");
                        finish();
                        Intent it = new Intent(UILessDomesticBindPhoneActivity.this, UILessDomesticSwitchActivity.class);
                        String phoneNumber = verifyInfo.get("player_id");
                        if(!TextUtils.isEmpty(phoneNumber)) {
                            it.putExtra("phone_number", phoneNumber);
                        }
                        startActivity(it);
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);

        // Showing a dialog on a finishing or destroyed activity can throw, so the call is skipped
        // while finishing and any exception is logged rather than rethrown.
        try {
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            LLog.w(TAG, "showSwitchAccountDialog:", e);
        }
    }

    /**
     * Unlike the bind success path, this always finishes the page, after starting identity
     * verification when the user is not yet identified.
     */
    private void identifyOrFinish() {
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = userManager.getCurrentUser();
        if (!user.userInfo.isIdentified()) {
            Intent intent = new Intent(this, UILessDomesticIdentifyActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onGetVerifyCodeClicked() {
        // Example: the third click on this page reports "count=3".
        verifyCodeCount++;
        LLog.reportTraceLog("click_bind_account_getsms_verifycode", "", "count=" + verifyCodeCount);
    }

    @Override
    public void onSubmit(int phoneLength, Map<String, String> phoneInfo) {
        // Without agreement the protocol dialog is shown and no strategy is created or bind
        // started.
        if (!agreed) {
            PrivacyCheckStateBaseActivity.startProtocolDialog(this);
            return;
        }

        loginStrategy = StrategyRegistry
                .createLoginStrategy(this, LoginType.TYPE_MOBILE_LOGIN, this);
        // If no mobile strategy is created nothing further happens and no loading indicator
        // appears.
        if(loginStrategy != null) {
            showLoading(getString(R.string.lilith_sdk_domestic_loading));
            // The phoneInfo map from the presenter is handed over as login info before startBind
            // is called.
            loginStrategy.setLoginInfo(phoneInfo);
            loginStrategy.startBind();
        }
    }

    @Override
    public void onLoginSucceeded(int loginSource, Map<String, String> info, BaseLoginStrategy strategy) {
        LLog.d(TAG, "pre login succeed...");
        if (strategy != null) {
            preLoginStrategies.put(strategy.getType(), new Pair<>(strategy, info));
        }
    }

    @Override
    public void onLoginFailed(int reason, Map<String, String> info, BaseLoginStrategy strategy) {
        hideLoading();
        LoginBroadcaster.sendBindFailedBroadcast(this, false);
    }
}
