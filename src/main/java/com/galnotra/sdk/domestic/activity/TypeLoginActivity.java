/*
 * Runs one login of the type passed in the intent extra from an invisible, non-focusable activity.
 * onCreate reads the LoginType, asks StrategyRegistry for a strategy if that type is enabled,
 * registers loginCallback, starts the login and shows a loading dialog. Results come back through
 * loginCallback or through this class's LoginListener failure method, and each dismisses the
 * dialog first. A failure reports the code to PayErrorHandler, broadcasts a package-scoped type 3
 * result with success false and finishes. A success reads the current user from the UserManager,
 * broadcasts its uid, token and login type, and finishes all activities.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BaseStrategy;

import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class TypeLoginActivity extends BaseActivity implements BaseLoginStrategy.LoginListener {
  public static final String TAG = "TypeLoginActivity";

  /**
   * Intent extra key whose value must be a Serializable LoginType; if it is missing or null,
   * onCreate fails with code -1.
   */
  public static final String LOGIN_TYPE_EXTRA = "login_type";

  public LoadingDialog loadingDialog;

  /**
   * Stays null when the type is disabled or no strategy is created, and onLoginFailed then puts a
   * null login_type in its broadcast.
   */
  public BaseLoginStrategy strategy;

  /**
   * Registered in onCreate only after a strategy exists, and unregistered in onDestroy; both
   * methods dismiss the loading dialog before handing off to the private result methods.
   */
  public final LoginCallback loginCallback = new LoginCallback() {

    @Override
    public void onLoginFailed(int resultCode, Map<String, String> params, JSONObject originResult) {
      if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
      TypeLoginActivity.this.onLoginFailed(resultCode, params);
    }

    @Override
    public void onLoginSuccess(int resultCode, Map<String, String> params, JSONObject originResult) {
      if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
      TypeLoginActivity.this.onLoginSuccess(params);
    }

  };

  /**
   * Does nothing; the success path here runs through loginCallback.onLoginSuccess.
   */
  @Override
  public void onLoginSucceeded(int resultCode, Map<String, String> params,
      BaseLoginStrategy strategy) {
  }

  @Override
  public void onLoginFailed(int resultCode, Map<String, String> params,
      BaseLoginStrategy strategy) {
    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    onLoginFailed(resultCode, params);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    final Window win = getWindow();
    if (win != null) {
      // Makes a zero-size window that lets touches pass to the windows behind it and never takes
      // focus, so the activity shows nothing of its own.
      win.setLayout(0, 0);
      win.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    setSilentTheme(true);
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    LoginType type = null;
    if (null != intent && intent.hasExtra(LOGIN_TYPE_EXTRA)) {
      type = (LoginType) intent.getSerializableExtra(LOGIN_TYPE_EXTRA);
    }

    if (null == type) {
      onLoginFailed(-1, null);
      return;
    }

    if (StrategyRegistry.isLoginTypeEnabled(type)) {
      strategy = StrategyRegistry.createLoginStrategy(this, type, this);
    }
    if (null == strategy) {
      onLoginFailed(-1, null);
      return;
    }

    // Registered before startLogin so the callback is already in place when the login reports its
    // result.
    registerCallback(loginCallback, 0);

    strategy.startLogin();

    // Dismisses any dialog that is still showing before a new one replaces the reference.
    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    loadingDialog = new LoadingDialog(this, false).setMessage(R.string.lilith_sdk_domestic_loading);
    loadingDialog.show();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterCallback(loginCallback);
  }

  private void onLoginSuccess(Map<String, String> params) {
    LLog.d(TAG, "Login success...");

    sendLoginResult();
  }

  private void onLoginFailed(int resultCode, Map<String, String> params) {
    LLog.d(TAG, "Login failed, errCode = " + resultCode);

    PayErrorHandler.handleError(getApplicationContext(), resultCode, null);

    // notify login result
    Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
    intent.putExtra("type", 3);
    intent.putExtra("success", false);
    final BaseStrategy strategy = this.strategy;
    // Null when onCreate failed before a strategy was created, for example when the type extra is
    // missing.
    intent.putExtra("login_type", strategy != null
        ? (LoginType) strategy.getType() : null);
    intent.putExtra("", resultCode);
    // setPackage limits delivery to receivers in this app's package.
    intent.setPackage(getPackageName());
    sendBroadcast(intent);

    // Only this activity finishes on failure, whereas sendLoginResult finishes all activities.
    finish();
  }

  private void sendLoginResult() {
    final UserManager session =
        (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
    final User user = session.getCurrentUser();
    // If there is no current user after a reported success, the result is broadcast as a failure
    // with TYPE_NONE and code -1.
    if (null == user) {
      Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
      intent.putExtra("type", 3);
      intent.putExtra("success", false);
      intent.putExtra("login_type", LoginType.TYPE_NONE);
      intent.putExtra("", -1);
      intent.setPackage(getPackageName());
      sendBroadcast(intent);
    } else {
      Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
      intent.putExtra("type", 3);
      intent.putExtra("uid", user.getAppUid());
      intent.putExtra("token", user.getAppToken());
      intent.putExtra("login_type", user.getLoginType());
      intent.setPackage(getPackageName());
      sendBroadcast(intent);
    }

    finishAllActivities();
  }

}
