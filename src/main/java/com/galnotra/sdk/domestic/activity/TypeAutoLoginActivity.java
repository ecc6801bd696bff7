/*
 * Wraps CommonAutoLoginActivity's login with a second loading dialog: beforeLogin shows it, and
 * the success and error hooks dismiss it after calling super. onCreate keeps the login type from
 * the intent, and the error path uses it to choose the fallback screen before finishing. On
 * success the broadcast is built from UserManager's current user, and without one it reports
 * failure with TYPE_NONE.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Wraps the base auto-login with its own loading dialog. On success it broadcasts a type 3 result
 * and closes every BaseActivity. On error it opens TypeLoginActivity with the same login type, or
 * the phone login screen for the phone type.
 */
public class TypeAutoLoginActivity extends CommonAutoLoginActivity {

	/**
	 * The same key reads the type in onCreate and forwards it to TypeLoginActivity.
	 */
	public static final String LOGIN_TYPE_KEY = "login_type";
	
    /**
     * Stays null when the extra is absent, which sends errors to TypeLoginActivity.
     */
    public LoginType loginType;
   
    public LoadingDialog loadingDialog2;
    

    @Override
    public void beforeLogin(User user) {
        super.beforeLogin(user);
        
        // Any previous dialog is dismissed before replacement, so a second beforeLogin call leaves
        // no orphaned dialog on screen.
        if(loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
        loadingDialog2 = new LoadingDialog(this, true).setMessage(R.string.lilith_sdk_domestic_loading);
        loadingDialog2.show();
    }

    @Override
    public void onLoginSuccess(Map<String, String> params) {
    	super.onLoginSuccess(params);

    	if (loadingDialog2 != null && loadingDialog2.isShowing()) {
    	    loadingDialog2.dismiss();
    	}
    	
        handleAutoLoginResult(params);
    }

    @Override
    public void onLoginError(int errorCode, Map<String, String> params) {
    	// super runs first, so the base class handles the error before the dialog closes and the
    	// screen changes.
    	super.onLoginError(errorCode, params);

    	if (loadingDialog2 != null && loadingDialog2.isShowing()) {
    	    loadingDialog2.dismiss();
    	}
    	
        openTypeLoginActivity(errorCode, params);
    }
    
    private void openTypeLoginActivity(int errorCode, Map<String, String> params) {
        Intent intent;
        // The phone type has its own screen, where the player types the phone and the code, as
        // the proxy's startSwitchAccount(activity, LoginType) opens it.
        if (loginType == LoginType.TYPE_MOBILE_LOGIN) {
            intent = new Intent(this, MobileLoginActivity.class);
            intent.putExtra(MobileLoginActivity.ACTIVITY_TYPE_KEY, MobileLoginActivity.TYPE_LOGIN);
        } else {
            intent = new Intent(this, TypeLoginActivity.class);
            intent.putExtra(LOGIN_TYPE_KEY, loginType);
        }
        
        startActivity(intent);
        
        // This screen finishes after starting the next one, so Back does not return to it.
        finish();
    }

    private void handleAutoLoginResult(Map<String, String> params) {
        sendAutoLoginResult();
    }
        

    private void sendAutoLoginResult() {
        //broadcast result
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = userManager.getCurrentUser();
        // A null user still sends a type 3 result, with success false and TYPE_NONE.
        if(user == null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.putExtra("type", 3);
            intent.putExtra("success", false);
            intent.putExtra("login_type", LoginType.TYPE_NONE);
            intent.putExtra("", -1);
            sendBroadcast(intent);
            
        } else {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            // Restricting the package keeps the broadcast, which carries the token, inside this
            // app.
            intent.setPackage(getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
        }
        
        // Runs on both branches and also closes this activity, so no login screen stays open after
        // the result is sent.
        BaseActivity.finishAllActivities();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            // The hasExtra check keeps loginType null rather than reading a missing value.
            if (intent.hasExtra(LOGIN_TYPE_KEY)) {
                loginType = (LoginType) intent.getSerializableExtra(LOGIN_TYPE_KEY);
            }
        }
    }

}
