/*
 * Runs a WeChat or QQ bind, chosen by the activity_type extra, and reports the outcome as a type 4
 * broadcast. onCreate shows a loading dialog, creates the matching strategy and calls startBind.
 * The strategy's LoginListener callbacks close the dialog, and a strategy failure ends the screen
 * with a failed result. The server's bind outcome comes through bindObserver, which is registered
 * in onResume and unregistered in onPause and onDestroy. On success it broadcasts the current
 * user's uid, token and login type and finishes; on failure it toasts a message for WeChat and QQ
 * types and sends the failed result.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class ThirdPartyBindActivity extends BaseActivity implements BaseLoginStrategy.LoginListener {
	
	/**
	 * Any value other than these two matches neither switch case, so bindStrategy stays null and
	 * no bind starts.
	 */
	public static final int ACTIVITY_TYPE_WECHAT = 1;
	public static final int ACTIVITY_TYPE_QQ = 2;
	public static final String ACTIVITY_TYPE_KEY = "activity_type";
	
	public final String TAG = "ThirdPartyBindActivity";
	
	public BaseLoginStrategy bindStrategy;

	/**
	 * Stays QQ when there is no intent or the extra is absent.
	 */
	public int activityType = ACTIVITY_TYPE_QQ;

    public LoadingDialog loadingDialog;

    /**
     * Sends the type 4 result with success false; every failure path uses it. The action is the SDK
     * directory name.
     */
    private void sendBindResult(boolean isfinish) {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 4);
        intent.putExtra("success", false); 
        sendBroadcast(intent);
     
        // With false the broadcast is still sent, but the screen stays open.
        if(isfinish) finish();
    }

    @Override
    public void onLoginFailed(int loginType, Map<String, String> params,
            BaseLoginStrategy strategy) {
        LLog.i(TAG, "onFail");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Every strategy-level failure ends the screen with a failed result.
        sendBindResult(true);
    }

    /**
     * Only closes the dialog. The result broadcast and finish happen in
     * bindObserver.onBindSucceeded.
     */
    @Override
    public void onLoginSucceeded(int loginType, Map<String, String> params,
            BaseLoginStrategy strategy) {
        LLog.i(TAG, "onSuccess");
        
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            activityType = intent.getIntExtra(ACTIVITY_TYPE_KEY, ACTIVITY_TYPE_QQ);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        switch (activityType) {
			case ACTIVITY_TYPE_WECHAT:
				// wechat login
                loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                loadingDialog.show();
				bindStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_WECHAT_LOGIN, this);
				// The return skips startBind after the failed result has been sent and finish has
				// been requested.
				if (bindStrategy == null) {
					loadingDialog.dismiss();
					sendBindResult(true);
					return;
				}
				break;
			case ACTIVITY_TYPE_QQ:
                loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                loadingDialog.show();
				bindStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QQ_LOGIN, this);
				if (bindStrategy == null) {
					loadingDialog.dismiss();
					sendBindResult(true);
					return;
				}
				break;
		}
		if (bindStrategy != null) {
			bindStrategy.startBind();
		}
	}

    /**
     * The type parsed from params decides whether a toast is shown. The broadcast does not depend
     * on it.
     */
    public final BindCallback bindObserver = new BindCallback() {
        @Override
        public void onBindFailed(int failCode, Map<String, String> params, JSONObject data) {
            LLog.i(TAG, "onBindObaserver failCode" +failCode);

            LoginType type = ActionNames.ApiEndpoints.parseLoginType(params);

            final String message;
            if (type == LoginType.TYPE_WECHAT_LOGIN ||
                    type == LoginType.TYPE_QQ_LOGIN) {
                switch (failCode) {
                // An already-bound code gets its own message. Any other code is formatted into the
                // unknown-error text, so failCode 500 shows "500".
                case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                    message = getString(R.string.lilith_sdk_domestic_has_bind);
                    break;
                    
                default:
                    message = getString(R.string.lilith_sdk_domestic_err_unknown, failCode + "");
                    break;
                }

                // Posting to the UI thread lets the toast show whichever thread delivers the
                // callback.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 1 is the value of Toast.LENGTH_LONG.
                        Toast.makeText(ThirdPartyBindActivity.this, message, 1).show();
                    }
                });
            }

            // The failed result is sent and the screen finishes for every fail code and type.
            sendBindResult(true);
        }

        @Override
        public void onBindSucceeded(int retCode, Map<String, String> params, JSONObject data) {
            LLog.i(TAG, "onBindObaserver onSuccess" +retCode);

            LoginType type = ActionNames.ApiEndpoints.parseLoginType(params);

            if (type == LoginType.TYPE_WECHAT_LOGIN
                    || type == LoginType.TYPE_QQ_LOGIN) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ThirdPartyBindActivity.this,
                                R.string.lilith_sdk_domestic_bind_success, 1)
                                .show();
                    }
                });
            }

            UserManager userManager = (UserManager) SdkContext.getInstance()
                    .getManager(ManagerFactory.TYPE_PRIMARY);
            // The success broadcast and finish depend on UserManager holding a current user.
            // Without one, only the toast and log run.
            User user = userManager.getCurrentUser();
        
            if(user != null) {
                // send broadcast to exit
                //broadcast result
                Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(ThirdPartyBindActivity.this));
                // Restricting the package keeps the success broadcast, which carries the token,
                // inside this app.
                intent.setPackage(getPackageName());
                intent.putExtra("type", 4);
                intent.putExtra("success", true);
                intent.putExtra("uid", user.getAppUid());
                intent.putExtra("token", user.getAppToken());
                intent.putExtra("login_type", user.getLoginType());
                sendBroadcast(intent);
                
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LLog.i(TAG, "onDestroy");

        unregisterCallback(bindObserver);
    }
	
	@Override
	public void onPause() {
		super.onPause();

        // This is the counterpart of registerCallback in onResume, so bindObserver is registered
        // only while the screen is resumed.
        unregisterCallback(bindObserver);
	}

    @Override
    public void onResume() {
        super.onResume();
        LLog.i(TAG, "onResume");

        registerCallback(bindObserver, 0);
    }

}
