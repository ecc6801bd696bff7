/*
 * Shows a screen where the player enters a phone number and SMS code. The code is then either
 * checked against a phone already bound to the current account, or sent through a mobile-login
 * bind, and the result is reported by broadcast. onCreate hands the input views to a
 * PhoneBindPresenter, which calls back onSubmit and onGetVerifyCodeClicked. onCreate also decides
 * hasBoundPhone from the current user's mobile login info. The outcome arrives through
 * verifyListener, which is registered in onResume and removed in onDestroy: when a current user
 * exists, success sends a type 1003 broadcast with uid and token and closes the screen, while
 * failures hide the loading indicator and pass the error code to PayErrorHandler.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.PhoneVerifyCallback;
import com.galnotra.sdk.BindHandler;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.PhoneBindPresenter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.activity.VersionActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UILessDomesticPhoneVerifyActivity
        extends VersionActivity
        implements View.OnClickListener, PhoneBindPresenter.PhoneBindListener
{
    public static final String TAG = "UILessDomesticPhoneVerifyActivity";

    public RelativeLayout rootLayout;
    public TextView cancelView;
    public PhoneBindPresenter verifyHelper;
    /**
     * Set only in onCreate and read in onSubmit. True sends the submission to
     * BindHandler.verifyPhone; false sends it to the mobile login strategy's startBind.
     */
    public boolean hasBoundPhone = false;
    /**
     * Running count of get-code taps for this activity instance, sent with each trace log; the
     * third tap logs "count=3".
     */
    public int clickCount3 = 0;

    /**
     * Builds the result intent on the action name that ActionNames.SessionStorage derives for this
     * context, carrying the account's app uid and the token. setPackage limits delivery to
     * receivers in this app's package.
     */
    private void sendSuccessBroadcast(User user, String token)
    {
        Intent intent = new Intent(ActionNames.SessionStorage.getOutsideDirName(this));
        intent.putExtra("type", 1003);
        intent.putExtra("success", true);
        intent.putExtra("uid", user.getAppUid());
        intent.putExtra("token", token);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Uses the same action and type 1003 as the success broadcast, but sets only success false, so
     * receivers get no uid or token.
     */
    private void sendCancelBroadcast()
    {
        Intent intent = new Intent(ActionNames.SessionStorage.getOutsideDirName(this));
        intent.putExtra("type", 1003);
        intent.putExtra("success", false);
        sendBroadcast(intent);
    }

    @Override
    public void onGetVerifyCodeClicked()
    {
        clickCount3 = clickCount3 + 1;
        LLog.reportTraceLog("click_account_getsms_verifycode", "", "count=" + clickCount3);
    }

    @Override
    public void onSubmit(int type, Map<String, String> loginInfo)
    {
        // Shown before either branch; it is hidden from the verifyListener callbacks once a result
        // comes back.
        showLoading(getString(R.string.lilith_sdk_domestic_loading));
        if (hasBoundPhone)
        {
            // A phone is already bound: verify it against the current account
            BindHandler bindHandler = (BindHandler)SdkContext.getInstance().getHandler(2);
            User user = ((UserManager)SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
            if (user != null)
            {
                // The presenter's "player_id" and "pass" entries become the "phone" and "code" of
                // the verify request, alongside the account's app uid turned into a string.
                Map<String, String> map = new HashMap<String, String>();
                map.put("app_uid", "" + user.getAppUid());
                map.put("phone", loginInfo.get("player_id"));
                map.put("code", loginInfo.get("pass"));
                bindHandler.verifyPhone(map);
            }
        }
        else
        {
            // Without a bound phone, the entered values go through the mobile login strategy's
            // bind flow. A null strategy means nothing is submitted.
            BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_MOBILE_LOGIN, null);
            if (strategy != null)
            {
                strategy.setLoginInfo(loginInfo);
                strategy.startBind();
            }
        }
    }

    @Override
    public boolean isPortrait()
    {
        return true;
    }

    @Override
    public boolean isPortraitLayout()
    {
        return true;
    }

    @Override
    public void onClick(View view)
    {
        // Only the cancel view is handled here; it reports the cancellation before closing.
        if (view == cancelView) {
            sendCancelBroadcast();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int layoutId;
        if (!isLandscape())
        {
            layoutId = R.layout.lilith_sdk_sp_uiless_domestic_phone_verify_portrait;
        }
        else
        {
            layoutId = R.layout.lilith_sdk_sp_uiless_domestic_phone_verify_landscape;
        }
        
        setContentView(layoutId);
        setNotchPadding(new Rect(0, 0, 0, 0));
        rootLayout = ((RelativeLayout)findViewById(R.id.rl_domestic_phone_verify_safe));
        super.setupNotchContent(rootLayout, R.color.lilith_portrait_bg_color_3);

        cancelView = ((TextView)findViewById(R.id.tv_domestic_phone_verify_cancel));
        // DebouncedClickListener wraps this activity and forwards accepted taps to onClick.
        cancelView.setOnClickListener(new DebouncedClickListener(this));

        PhoneBindPresenter.PhoneBindViews views = new PhoneBindPresenter.PhoneBindViews();
        views.phoneInput = (EditText)findViewById(R.id.et_domestic_phone_number);
        views.codeInput = (EditText)findViewById(R.id.et_domestic_vercode);
        views.errorTip = (TextView)findViewById(R.id.tv_domestic_phone_err_tip);
        views.getCodeButton = (Button)findViewById(R.id.btn_domestic_get_vercode);
        views.submitButton = (Button)findViewById(R.id.btn_domestic_submit);

        // The presenter owns the input views and reports taps through the PhoneBindListener
        // methods here. It must exist before setPhoneNumber below, and it is released in
        // onDestroy.
        verifyHelper = new PhoneBindPresenter(this, views, 0, this);

        User user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
        // Stays false unless the current user's mobile login info has a "bound_id" entry. In that
        // case the value is pre-filled into the phone field with setPhoneNumber(boundId, false).
        hasBoundPhone = false;
        if (user != null && user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN))
        {
            Map<String, String> loginTypeInfo = user.userInfo.getLoginTypeInfo(LoginType.TYPE_MOBILE_LOGIN);
            if (loginTypeInfo != null && loginTypeInfo.containsKey("bound_id"))
            {
                String boundId = loginTypeInfo.get("bound_id");
                verifyHelper.setPhoneNumber(boundId, false);

                hasBoundPhone = true;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        verifyHelper.release();

        // Pairs with the addListener call in onResume, so SdkContext stops delivering results to
        // this destroyed activity.
        SdkContext.getInstance().removeListener(verifyListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        verifyHelper.resume();
        SdkContext.getInstance().addListener(verifyListener);
    }

    /**
     * Receives the outcome of both submission paths from SdkContext. The two fail callbacks only
     * hide loading, log, and delegate the error code to PayErrorHandler with the mobile login
     * type, leaving the screen open for another try.
     */
    public PhoneVerifyCallback verifyListener = new PhoneVerifyCallback()
    {
        @Override
        public void onPhoneVerifyFail(int errorCode, Map<String, String> request)
        {
            UILessDomesticPhoneVerifyActivity.this.hideLoading();
            LLog.d("UILessDomesticPhoneVerifyActivity", "onPhoneVerifyFail,errCode->" + errorCode + ", request-->" + request);
            PayErrorHandler.handleError(UILessDomesticPhoneVerifyActivity.this, errorCode, LoginType.TYPE_MOBILE_LOGIN);
        }
        
        @Override
        public void onBindFailed(int errorCode, Map<String, String> request, JSONObject response)
        {
            UILessDomesticPhoneVerifyActivity.this.hideLoading();
            LLog.d("UILessDomesticPhoneVerifyActivity", "onBind onFail,errCode->" + errorCode + ", request-->" + request + ", response-->" + response);
            PayErrorHandler.handleError(UILessDomesticPhoneVerifyActivity.this, errorCode, LoginType.TYPE_MOBILE_LOGIN);
        }
        
        @Override
        public void onBindSuccess(String token)
        {
            // Closes the screen only when a current user exists and the token is non-empty.
            // Otherwise the screen stays open with loading hidden.
            UILessDomesticPhoneVerifyActivity.this.hideLoading();
            User user = ((UserManager)SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
            if ((user != null) && (!TextUtils.isEmpty(token)))
            {
                UILessDomesticPhoneVerifyActivity.this.sendSuccessBroadcast(user, token);
                UILessDomesticPhoneVerifyActivity.this.finish();
            }
        }
        
        @Override
        public void onPhoneVerifySuccess(int code, Map<String, String> request, JSONObject response)
        {
            UILessDomesticPhoneVerifyActivity.this.hideLoading();
            User user = ((UserManager)SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();
            if (user != null)
            {
                // On the verify path, the broadcast token is the response's sms_token field;
                // optString gives an empty string when that field is absent.
                String smsToken = response.optString("sms_token");
                UILessDomesticPhoneVerifyActivity.this.sendSuccessBroadcast(user, smsToken);
                UILessDomesticPhoneVerifyActivity.this.finish();
            }
        }
    };
}
