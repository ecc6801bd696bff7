/*
 * Runs the inherited auto login in a zero-height, top-aligned window that takes no focus and
 * passes touches through. It turns results into package-scoped broadcasts whose action comes from
 * ActionNames.SessionStorage.getSdkDirName, with "type" 3 for login, 4 for bind, 6 for Google and
 * 24 for a forbidden uid. onLoginFailed routes by status code to another screen, to captcha or
 * face verification through VerifyLauncher, or to dispatchLoginResult, which can fall back to
 * quick login. captchaParams and autoLoginEnabled are shared: verify results are stored in
 * captchaParams and retried by doAutoLogin until startQuickLogin clears the flag. bindCallback is
 * registered in onCreate and removed in onDestroy.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyLauncher;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.activity.ProtocolV2Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessDomesticAutoLoginActivity extends CommonAutoLoginActivity {
    /**
     * Tag used for LLog output.
     */
    public static String logTag = "UILessDomesticAutoLoginActivity";

    /**
     * Holds the error response JSON text handed to face verification.
     */
    public String verifyParam;
    /**
     * Filled by captchaListener and passed to the retry; each new result clears it first, so keys
     * from an earlier round are dropped.
     */
    public HashMap<String, String> captchaParams = new HashMap<>();
    /**
     * Set to this activity in onCreate.
     */
    public Context context;
    /** 自动登录的标志位 */
    public boolean autoLoginEnabled = true;
    /** 从哪个入口进入 */
    public int fromType;

    /**
     * A failed "qq" check restarts verification with no retry limit. Other failures continue login
     * without new params. While autoLoginEnabled is true, results retry the auto login with
     * them; after startQuickLogin clears it, they go to a new quick login.
     */
    public VerifyLauncher.VerifyStateListener captchaListener = new VerifyLauncher.VerifyStateListener() {
        @Override
        public void onStateChanged(String verifyType) {
            if ("qq".equals(verifyType)) {
                VerifyLauncher.getInstance().startVerify(UILessDomesticAutoLoginActivity.this, "qq", "", "", captchaListener);
            } else {
                if (autoLoginEnabled) {
                    doAutoLogin(captchaParams);
                } else {
                    startQuickLogin(captchaParams);
                }
            }
        }

        @Override
        public void onVerifyResult(String verifyType, String captchaMark, String captchaRandstr) {
            if ("qq".equals(verifyType)) {
                // An empty ticket or random string restarts the "qq" check and stores nothing.
                if (TextUtils.isEmpty(captchaMark) || TextUtils.isEmpty(captchaRandstr)) {
                    VerifyLauncher.getInstance().startVerify(UILessDomesticAutoLoginActivity.this, "qq", "", "", captchaListener);
                    return;
                }
                // Cleared so face-id keys from an earlier round do not ride along with the captcha
                // keys.
                captchaParams.clear();
                captchaParams.put("captcha_ticket", captchaMark);
                captchaParams.put("captcha_randstr", captchaRandstr);
                if (autoLoginEnabled) {
                    doAutoLogin(captchaParams);
                } else {
                    startQuickLogin(captchaParams);
                }
            } else {
                // Any type other than "qq" is treated as face verification: the mark becomes
                // faceid_order_id and the random string becomes faceid_order_sign.
                captchaParams.clear();
                captchaParams.put("faceid_order_id", captchaMark);
                captchaParams.put("faceid_order_sign", captchaRandstr);
                if (autoLoginEnabled) {
                    doAutoLogin(captchaParams);
                } else {
                    startQuickLogin(captchaParams);
                }
            }
        }
    };

    /**
     * Failure sends a type 4 cancel broadcast. Success sends broadcastSuccess, which itself falls
     * back to the cancel broadcast when no current user exists.
     */
    public final BindCallback bindCallback = new BindCallback() {
        @Override
        public void onBindFailed(int statusCode, Map<String, String> errExtras, JSONObject errResp) {
            LLog.d(logTag, "Bind failed, errCode = " + statusCode);
            broadcastCancel();
        }

        @Override
        public void onBindSucceeded(int statusCode, Map<String, String> errExtras, JSONObject errResp) {
            LLog.d(logTag, "Bind success...");
            broadcastSuccess();
        }
    };



    /**
     * 正常处理自动登录结果
     */
    private void handleAutoLogin() {
        UserManager mgr = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = mgr.getCurrentUser();

        // A null user leads to broadcastUser(null), which sends a type 3 failure and finishes.
        if (user == null) {
            broadcastUser(user);
            finish();
            return;
        }
        // 来源为6时，根据用户状态做相应处理
        if (fromType == 6) {
            // The redirects below happen only when getAudit() is false. Otherwise the user
            // is broadcast as is.
            if (!SdkContext.getInstance().getAudit()) {
                // startActivityByName finishes this activity itself when it succeeds, so finish is
                // called here only when the class cannot be loaded. Example: fromType 6, audit
                // false, a non-guest who is not identified, so the identify screen opens with
                // "from" = 6 and nothing is broadcast.
                if (user.isGuest()) {
                    // 游客，去绑定界面绑定
                    boolean ret = startActivityByName(this, "com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity");
                    if (!ret) {
                        // 发送广播到ui层处理
                        broadcastUser(user);
                        finish();
                    }
                } else if (!user.userInfo.isIdentified()) {
                    // 未实名，跳转到实名界面
                    boolean ret = startActivityByName(this, "com.galnotra.sdk.special.uiless.domestic.UILessDomesticIdentifyActivity");
                    if (!ret) {
                        broadcastUser(user);
                        finish();
                    }
                } else { // 否则直接返回
                    // A non-guest who is already identified is returned straight to the UI layer.
                    broadcastUser(user);
                    finish();
                }
            } else {
                // 发送广播到ui层处理
                broadcastUser(user);
                finish();
            }
        } else {
            // 发送广播到ui层处理
            broadcastUser(user);
            finish();
        }
    }

    /**
     * Type 3 broadcast with success false, then finish.
     */
    private void broadcastLoginFailure(LoginType loginType, int statusCode) {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", statusCode);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    /**
     * The Google success broadcast carries uid, token and login type but no "success" extra. A
     * null user turns it into the Google failure broadcast with TYPE_NONE and -1.
     */
    private void broadcastGoogleSuccess() {
        UserManager mgr = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = mgr.getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else {
            broadcastGoogleFailure(LoginType.TYPE_NONE, -1);
        }
    }

    private void broadcastGoogleFailure(LoginType loginType, int statusCode){
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", statusCode);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    /**
     * Bind success sends type 4 with success true; a null user downgrades it to the cancel
     * broadcast.
     */
    private void broadcastSuccess() {
        UserManager mgr = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = mgr.getCurrentUser();

        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else {
            broadcastCancel();
        }
    }

    private void broadcastCancel() {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 4);
        intent.putExtra("success", false);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    /**
     * 登录失败，需要自己弹出界面的流程，需要在这里做，如常规登录
     *
     * @param statusCode
     * @param errExtras
     * @param errResp
     */
    @Override
    public void onLoginFailed(int statusCode, Map<String, String> errExtras, JSONObject errResp) {
        // The parent handles the failure first; the switch then decides which screen or broadcast
        // follows.
        super.onLoginFailed(statusCode, errExtras, errResp);
        switch (statusCode) {
            // A device id already in use sends the user to the login screen.
            case ErrorConstants.ERR_SERVER_USER_DEVICEID_USED:
                Intent phone_intent = new Intent(this, UILessDomesticLoginActivity.class);
                startActivity(phone_intent);
                finish();
                break;
            // An emulator device is sent to the QR-code screen.
            case ErrorConstants.ERR_SERVER_DEVICE_IS_EMULATOR://扫码
                startActivity(new Intent(this, UILessDomesticQRCodeActivity.class));
                finish();
                break;
            case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID:
            case ErrorConstants.ERR_SERVER_VERIFY_FACE_ID_FAIL:
                // Face verification gets sdk_verify_tag = true and the raw error JSON; its result
                // returns through captchaListener.
                Intent intent = new Intent();
                intent.putExtra("sdk_verify_tag",true);
                verifyParam = errResp.toString();
                intent.putExtra("verify_parm",verifyParam);
                VerifyLauncher.getInstance().startVerify(this,intent,captchaListener);
                break;
            case ErrorConstants.ERR_SERVER_USER_FORBIDDEN:
                // The forbidden uid comes from sub_error.app_uid, then sub_error.error.code goes
                // to PayErrorHandler, defaulting to 203. Example: sub_error with no "error" object
                // broadcasts the uid, then calls handleError(this, 203).
                if (errResp == null) {
                    broadcastUidLogin("");
                    break;
                }
                JSONObject errObj = errResp.optJSONObject("sub_error");
                if (errObj != null) {
                    broadcastUidLogin(errObj.optString("app_uid", ""));
                    errObj = errObj.optJSONObject("error");
                    PayErrorHandler.handleError(this, errObj != null ? errObj.optInt("code", 203) : 203);
                } else {
                    broadcastUidLogin("");
                }
                break;
            case ErrorConstants.ERR_SERVER_NO_IDENTITY_INFO:
            case ErrorConstants.ERR_SERVER_FACE_ID_IDENTITY:
            case ErrorConstants.ERR_SERVER_FACE_DEVICE_UNSUPPORTED:
            case ErrorConstants.ERR_SERVER_FACE_ID_APPLY_LIMIT:
                // For these identity errors, error.code (default 213) goes to PayErrorHandler only
                // when "error" exists; dispatchLoginResult then runs in every case.
                JSONObject errObj1 = errResp != null ? errResp.optJSONObject("error") : null;
                if (errObj1 != null) {
                    PayErrorHandler.handleError(this, errObj1.optInt("code", 213));
                }
                dispatchLoginResult(errExtras, statusCode);
                break;
            case ErrorConstants.ERR_SERVER_USER_NEED_CAPTCHA://验证码
                // The captcha result returns through captchaListener, which retries the login with
                // the ticket.
                VerifyLauncher.getInstance().startVerify(this, "qq", "", "", captchaListener);
                break;
            case ErrorConstants.ERR_SERVER_USER_CAPTCHA_FAIL://验证码无效
                // Shows a toast for the invalid captcha, then restarts the same "qq" check.
                ToastHelper.makeText(this, R.string.lilith_sdk_sp_uiless_domestic_captche_fail, Toast.LENGTH_LONG).show();
                VerifyLauncher.getInstance().startVerify(this, "qq", "", "", captchaListener);
                break;
            default:
                dispatchLoginResult(errExtras, statusCode);
                break;
        }
    }

    /**
     * Missing or non-numeric "type" or "auth_type" stays -1. A parse failure on type skips the
     * auth_type parse. With errExtras present: Google sends a Google failure; quick login sends a
     * failure, except ERR_SERVER_DEVICE_ID_ODD, which marks the device and falls through to quick
     * login; auto login falls through to quick login; any other type returns with no broadcast or
     * finish.
     */
    private void dispatchLoginResult(Map<String, String> errExtras, int statusCode) {
        if (errExtras != null) {
            int type = -1;
            int authType = -1;

            try {
                if (errExtras.containsKey("type")) {
                    type = Integer.parseInt(errExtras.get("type"));
                }

                if (errExtras.containsKey("auth_type")) {
                    authType = Integer.parseInt(errExtras.get("auth_type"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            LoginType loginType = LoginType.parseValue(type, authType);

            switch (loginType) {
                case TYPE_GOOGLE_LOGIN:
                    broadcastGoogleFailure(loginType, statusCode);
                    return;
                case TYPE_QUICK_LOGIN:
                    if (statusCode == ErrorConstants.ERR_SERVER_DEVICE_ID_ODD) {
                        // 标记为异常设备
                        DeviceUtils.setStatusToOddDevice(this);
                    } else {
                        // 登录失败，结束当前Activity
                        broadcastLoginFailure(loginType, statusCode);
                        return;
                    }
                    break;
                case TYPE_AUTO_LOGIN:
                    break;
                default:
                    return;
            }
        } else if (captchaParams != null) {
            // The saved verify params are used for the quick login, then cleared so the next round
            // starts empty.
            startQuickLogin(captchaParams);
            captchaParams.clear();
            return; // 整个流程走完后，直接结束
        }

        // 走快速登录
        startQuickLogin(null);
    }

    /**
     * Type 24 broadcast; uid is empty when the response gave none. The activity finishes.
     */
    private void broadcastUidLogin(String appUid) {
        // 此处广播到ui层
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 24);
        intent.putExtra("uid", appUid);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onLoginSuccess(Map<String, String> extraStrings) {
        // Parses type and auth_type the same way as dispatchLoginResult. Quick and auto login both
        // go to handleAutoLogin. TYPE_NONE, other types, or null extras send nothing and leave the
        // activity open.
        super.onLoginSuccess(extraStrings);
        if (extraStrings != null) {
            int type = -1;
            int authType = -1;

            try {
                if (extraStrings.containsKey("type")) {
                    type = Integer.parseInt(extraStrings.get("type"));
                }

                if (extraStrings.containsKey("auth_type")) {
                    authType = Integer.parseInt(extraStrings.get("auth_type"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            LoginType loginType = LoginType.parseValue(type, authType);
            switch (loginType){
                case TYPE_GOOGLE_LOGIN:
                    broadcastGoogleSuccess();
                    break;
                case TYPE_QUICK_LOGIN:
                case TYPE_AUTO_LOGIN:
                    handleAutoLogin();
                    break;
                case TYPE_NONE:
                default:
                    break;
            }
        }
    }

    /**
     * 隐私条款展示时机判断
     *
     * @param eulaVersion eula版本
     * @return false
     */
    @Override
    public boolean shouldShowTermView(long eulaVersion) {

        // Always returns false after opening ProtocolV2Activity for a result with request code
        // 1001 and the EULA version.
        Intent intent =  new Intent(UILessDomesticAutoLoginActivity.this, ProtocolV2Activity.class);
        intent.putExtra("eula_version",eulaVersion);
        startActivityForResult(intent,1001);
        return false;
    }

    /**
     * 将结果回调到ui层
     *
     * @param user
     */
    private void broadcastUser(User user) {
        // The success broadcast carries no "success" extra and does not finish; the callers
        // finish.
        if (user != null) {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            broadcastLoginFailure(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * Loads the screen by name through reflection. If the class is missing, it returns false and
     * starts nothing. Otherwise it passes "from" = 6, finishes the given activity and returns
     * true.
     */
    private boolean startActivityByName(Activity activity, String ClassName) {
        Class cls = null;
        try {
            cls = Class.forName(ClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        Intent info = new Intent(activity, cls);
        info.putExtra("from", 6);
        activity.startActivity(info);
        activity.finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to VerifyLauncher, including request code 1001 from the
        // protocol screen.
        VerifyLauncher.getInstance().onActivityResult(UILessDomesticAutoLoginActivity.this,requestCode,resultCode,data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // Zero height at the top. FLAG_NOT_TOUCH_MODAL lets touches outside reach the windows
            // behind, and FLAG_NOT_FOCUSABLE keeps input focus away from this window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            window.setGravity(Gravity.TOP);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered with type 0; onDestroy removes it.
        SdkContext.getInstance().addListenerForType(bindCallback, 0);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("from")) {
                // Without a "from" extra, fromType stays 0 and handleAutoLogin skips the
                // redirects.
                fromType = intent.getIntExtra("from", 0);
            }
        }
    }

    /**
     * 快速登录
     *
     * @param extras 额外参数
     */
    private void startQuickLogin(HashMap<String, String> extras) {

        // Cleared first so any later verify result retries through quick login rather than
        // doAutoLogin.
        autoLoginEnabled = false;
        // Success is ignored here. Failure sends a type 3 failure for quick login and finishes.
        BaseLoginStrategy.LoginListener loginListener = new BaseLoginStrategy.LoginListener() {
            @Override
            public void onLoginSucceeded(int i, Map<String, String> stringStringMap, BaseLoginStrategy baseLoginStrategy) {

            }

            @Override
            public void onLoginFailed(int i, Map<String, String> stringStringMap, BaseLoginStrategy baseLoginStrategy) {
                broadcastLoginFailure(LoginType.TYPE_QUICK_LOGIN, -1);

            }


        };

        BaseLoginStrategy strategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_QUICK_LOGIN, loginListener);
        // A null strategy sends the same failure broadcast and finishes without attempting login.
        if (strategy == null) {
            broadcastLoginFailure(LoginType.TYPE_QUICK_LOGIN, -1);
            return;
        }
        // The inherited loginCallback is registered before the login starts, so the outcome
        // reaches onLoginSuccess or onLoginFailed.
        this.registerCallback(loginCallback, 0);
        strategy.startLogin(null, extras);
    }

    @Override
    public void onLoginError(int statusCode, Map<String, String> errExtras) {
        super.onLoginError(statusCode, errExtras);
        // Errors go through the same routing as failures, with a null errResp.
        onLoginFailed(statusCode, errExtras,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so it stops getting bind results after destroy.
        SdkContext.getInstance().removeListener(bindCallback);
    }
}
