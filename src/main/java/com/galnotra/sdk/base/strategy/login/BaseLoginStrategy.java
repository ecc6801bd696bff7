/*
 * Defines the shared login flow for every sign-in method. A start call (login, bind or action
 * re-auth) clears loginBundle, records the mode in the static mStrategyType, builds a parameter
 * map from loginParams plus the type and auth type, and hands it to beginLogin, which adds device
 * info and calls the subclass's fillLoginParams. The subclass gathers credentials and reports
 * through onLoginResult, either at once or later. On success, onLoginResult forwards the map and
 * loginBundle to the login controller, the bind handler or onActionResult, chosen by
 * mStrategyType.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.BaseStrategy;
import com.galnotra.sdk.BindHandler;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DeviceInfoProvider;
import com.galnotra.sdk.LoginController;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录策略，实现实际的登录操作并返回登录结果，用于生成登录按钮
 */
public abstract class BaseLoginStrategy
        extends BaseStrategy<BaseLoginStrategy.LoginListener, LoginType> {

    /**
     * onLoginResult posts both callbacks to the main looper and then runs its dispatch on the
     * calling thread, so when that thread is the main thread the dispatch finishes before the
     * listener runs.
     */
    public interface LoginListener {
        /**
         * 登录成功
         *
         * @param errCode 错误码
         * @param map 保存POST KV
         * @param loginStrategy 登录策略
         */
        void onLoginSucceeded(
                int errCode, Map<String, String> map, BaseLoginStrategy loginStrategy);

        /**
         * 登录失败
         *
         * @param errCode 错误码
         * @param map 保存POST KV
         * @param loginStrategy 登录策略
         */
        void onLoginFailed(
                int errCode, Map<String, String> map, BaseLoginStrategy loginStrategy);
    }

    /**
     * Returning true from onClick stops the button from calling startLogin for that click.
     */
    public interface ExternalClickListener {
        /**
         * 在 SDK内部处理点击事件前触发，可在此做额外的处理，如改变状态等
         *
         * @param v 控件
         * @param loginStrategy 登录策略
         * @return 是否不需要内部处理
         */
        boolean onClick(View v, BaseLoginStrategy loginStrategy);
    }

    /**
     * Reports the outcome of doAction; errorExtra may be null, as on the QQ strategy's completion
     * and most failure paths.
     */
    public interface ResultCallback {
        /**
         * 动作执行结果回调
         *
         * @param isSuccess 是否成功
         * @param errorCode 错误码
         * @param errorExtra 附加信息
         */
        void onResult(boolean isSuccess, int errorCode, Bundle errorExtra);
    }

    /**
     * Passed to executeAfterLogin; the base version returns false without calling it.
     */
    public interface UserResultCallback {
        void onResult(boolean isSuccess, User user, Bundle extra);
    }

    /**
     * Modes stored in mStrategyType. The initial value 0 matches none of them, so a result
     * reported before any start call only reaches the listener.
     */
    public static final int TYPE_ACTION = 3;
    public static final int TYPE_BIND = 2;
    public static final int TYPE_LOGIN = 1;
    public static final String TAG = "BaseLoginStrategy";
    /**
     * Static, so it is shared by every strategy instance: the latest start call on any strategy
     * decides how the next onLoginResult on any of them is dispatched.
     */
    public static int mStrategyType = 0;
    public ExternalClickListener externalClickListener;
    /**
     * Caller-set base parameters; each start method copies them into a fresh map first, so keys it
     * adds afterwards, such as type or auth_type, override entries of the same name.
     */
    public Map<String, String> loginParams;
    /**
     * Not read in this class; QQLoginStrategy checks it before showing its failure toast.
     */
    public boolean handlePreLoginError = true;
    /**
     * Every start method clears this first, so anything put in it earlier, including user extras,
     * is lost.
     */
    public final Bundle loginBundle = new Bundle();

    /** 授权返回时额外的参数 */
    public Bundle getUserExtra() {
        // Creates and stores the nested bundle on first use, so later calls return the same
        // instance and putUserExtra writes land inside loginBundle.
        if (this.loginBundle.containsKey("user_extra")) {
            return this.loginBundle.getBundle("user_extra");
        }
        Bundle bundle = new Bundle();
        this.loginBundle.putBundle("user_extra", bundle);
        return bundle;
    }

    /**
     * 设置授权时额外的参数
     */
    public void putUserExtra(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Bundle extra = this.getUserExtra();
        extra.putString(key, value);
    }

    /**
     * The class must declare a constructor taking exactly (Activity, LoginType, LoginListener);
     * setAccessible lets it be non-public. Any reflection failure, including an exception from the
     * constructor, is logged and gives null.
     */
    public static BaseLoginStrategy createStrategy(
            Activity activity,
            LoginType loginType,
            Class<? extends BaseLoginStrategy> loginStrategyClass,
            LoginListener loginListener) {
        if (loginStrategyClass == null) {
            return null;
        }
        try {
            Constructor c = loginStrategyClass.getDeclaredConstructor(
                    Activity.class, LoginType.class, LoginListener.class);
            c.setAccessible(true);
            return (BaseLoginStrategy) c.newInstance(activity, loginType, loginListener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
            return null;
        }
    }

    /**
     * 创建策略对象
     *
     * @param activity      Activity，可传入应用主Activity
     * @param loginType     登录类型，见 {@link LoginType}
     * @param loginStrategy 完整类路径，如包路径，内部类路径等
     */
    public static BaseLoginStrategy createStrategy(
            Activity activity,
            LoginType loginType,
            String loginStrategy,
            LoginListener loginListener) {
        if (TextUtils.isEmpty(loginStrategy)) {
            return null;
        }
        try {
            Class c = Class.forName(loginStrategy);
            // A class that loads but is not a subclass throws, and the catch logs it, so the
            // result is null as for a missing class.
            if (c != null && BaseLoginStrategy.class.isAssignableFrom(c)) {
                return createStrategy(
                        activity, loginType, (Class<? extends BaseLoginStrategy>) c, loginListener);
            }
            throw new LilithSDKException(loginStrategy + " is not a subclass of BaseLoginStrategy..");
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }

    public BaseLoginStrategy(
            Activity activity,
            LoginType loginType,
            final LoginListener listener) {
        super(activity, loginType, listener);
    }

    /**
     * 创建按钮
     *
     * @param viewType 类型
     */
    public abstract View createView(int viewType);

    /**
     * 填充登录参数
     */
    public abstract void fillLoginParams(Map<String, String> sdkParams);

    /**
     * 执行登录后操作（如果登录组件有特殊处理内容）
     */
    public boolean executeAfterLogin(
            User user,
            JSONObject authInfo,
            UserResultCallback userResultCallback) {
        // The base version does nothing and never calls userResultCallback.
        return false;
    }

    public void onLoginResult(
            final boolean isSuccess,
            final int errCode,
            final Map<String, String> map) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (isSuccess) {
            if (this.listener != null) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onLoginSucceeded(errCode, map, BaseLoginStrategy.this);
                    }
                });
            }

            // TYPE_LOGIN sends the map and loginBundle to handler 0, TYPE_BIND to handler 2, and
            // TYPE_ACTION reports success with the action id and args saved by startActionReAuth.
            switch (mStrategyType) {
                case TYPE_LOGIN :
                    LoginController loginController = (LoginController) SdkContext.getInstance().getHandler(0);
                    loginController.login(map, this.loginBundle, this);
                    break;
                case TYPE_BIND :
                    BindHandler bindHandler = (BindHandler) SdkContext.getInstance().getHandler(2);
                    bindHandler.handleBind(map, this.loginBundle);
                    break;
                case TYPE_ACTION :
                    this.onActionResult(
                            true, 0, this.loginBundle.getInt("action_id"), this.loginBundle.getBundle("action_bundle"));
                    break;
            }
        } else {
            // A failure only logs, notifies the listener and, for action re-auth, reports to
            // onActionResult; login and bind modes send nothing further.
            if (this.type != null) {
                LLog.d(this.type.name(), "pre login failed, strategy type = " + mStrategyType + ", errcode = " + errCode);
            }
            if (this.listener != null) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onLoginFailed(errCode, map, BaseLoginStrategy.this);
                    }
                });
            }
            if (mStrategyType == TYPE_ACTION) {
                this.onActionResult(false, errCode, this.loginBundle.getInt("action_id"), this.loginBundle.getBundle("action_bundle"));
            }
        }
    }

    /**
     * The base version ignores the call and never invokes resultCallback.
     */
    public void doAction(int actionId, Bundle args, ResultCallback resultCallback) {
    }

    public void onActionResult(boolean isSuccess, int errCode, int actionId, Bundle args) {
    }

    /**
     * Returns null with no listener attached when createView yields no view for this viewType.
     */
    public final View createLoginButton(int viewType) {
        View view = this.createView(viewType);
        if (view != null) {
            view.setTag(this.type);
            view.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // startLogin runs only when no external listener is set or it returns false;
                    // clicks pass through DebouncedClickListener first.
                    if (externalClickListener == null || !externalClickListener.onClick(v, BaseLoginStrategy.this)) {
                        BaseLoginStrategy.this.startLogin();
                    }

                }
            }));
        }

        return view;
    }

    public final View createLoginButton() {
        return this.createLoginButton(0);
    }

    public String getLoginName() {
        return null;
    }

    public ExternalClickListener getExternalClickListener() {
        return this.externalClickListener;
    }

    public BaseLoginStrategy setExternalClickListener(
            ExternalClickListener externalClickListener) {
        this.externalClickListener = externalClickListener;
        return this;
    }

    public BaseLoginStrategy setHandlePreLoginError(boolean handlePreLoginError) {
        this.handlePreLoginError = handlePreLoginError;
        return this;
    }

    public BaseLoginStrategy setLoginInfo(Map<String, String> loginInfo) {
        this.loginParams = loginInfo;
        return this;
    }

    public final void startBind() {
        LLog.reportTraceLog("bind_s", "bind", "");
        this.loginBundle.clear();
        mStrategyType = TYPE_BIND;
        Map<String, String> temp = new HashMap();
        if (this.loginParams != null) {
            temp.putAll(this.loginParams);
        }

        // Put after loginParams are copied, so it overrides any is_reg given there.
        temp.put("is_reg", "0");
        if (this.type != null) {
            // A value of -1 is skipped; e.g. getLoginType() of 5 puts "5" under type.
            if (this.type.getLoginType() != -1) {
                temp.put("type", "" + this.type.getLoginType());
            }

            if (this.type.getAuthType() != -1) {
                temp.put("auth_type", "" + this.type.getAuthType());
            }
        }

        // Binding needs the primary manager's current user, whose app uid and token go into the
        // map.
        UserManager userManager = (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
        User user = userManager.getCurrentUser();
        if (user != null) {
            temp.put("app_uid", "" + user.getAppUid());
            temp.put("app_token", user.getAppToken());
            this.beginLogin(temp);
        } else {
            // Without a current user the bind fails with -3 at once, before beginLogin, so no
            // device_info is added and fillLoginParams is not called.
            this.onLoginResult(false, -3, temp);
        }
    }

    public final void startLogin() {
        this.startLogin(null);
    }

    public final void startLogin(Bundle bundle) {
        this.loginBundle.clear();
        if (bundle != null) {
            this.loginBundle.putAll(bundle);
        }
        mStrategyType = TYPE_LOGIN;
        Map<String, String> temp = new HashMap();
        if (this.loginParams != null) {
            temp.putAll(this.loginParams);
        }

        if (this.type != null) {
            if (this.type.getLoginType() != -1) {
                temp.put("type", "" + this.type.getLoginType());
            }

            if (this.type.getAuthType() != -1) {
                temp.put("auth_type", "" + this.type.getAuthType());
            }
        }
        this.beginLogin(temp);
    }

    /**
     * Like startLogin(Bundle), except paramMap is merged last and overrides loginParams and the
     * computed keys; e.g. paramMap {type=7} wins over the type from LoginType.
     */
    public final void startLogin(Bundle bundle, Map<String, String> paramMap) {
        this.loginBundle.clear();
        if (bundle != null) {
            this.loginBundle.putAll(bundle);
        }
        mStrategyType = TYPE_LOGIN;
        Map<String, String> temp = new HashMap();
        if (this.loginParams != null) {
            temp.putAll(this.loginParams);
        }

        if (this.type != null) {
            if (this.type.getLoginType() != -1) {
                temp.put("type", "" + this.type.getLoginType());
            }

            if (this.type.getAuthType() != -1) {
                temp.put("auth_type", "" + this.type.getAuthType());
            }
        }
        if (paramMap != null) {
            temp.putAll(paramMap);
        }
        this.beginLogin(temp);
    }

    /**
     * action_id is always stored and action_bundle only for non-null args; onLoginResult reads
     * both back, so onActionResult gets null args when none were given.
     */
    public final void startActionReAuth(int actionId, Bundle args) {
        this.loginBundle.clear();
        mStrategyType = TYPE_ACTION;
        this.loginBundle.putInt("action_id", actionId);
        if (args != null) {
            this.loginBundle.putBundle("action_bundle", args);
        }
        Map<String, String> temp = new HashMap();
        if (this.loginParams != null) {
            temp.putAll(this.loginParams);
        }
        if (this.type != null) {
            if (this.type.getLoginType() != -1) {
                temp.put("type", "" + this.type.getLoginType());
            }

            if (this.type.getAuthType() != -1) {
                temp.put("auth_type", "" + this.type.getAuthType());
            }
        }
        this.beginLogin(temp);
    }

    /**
     * Adds device_info before fillLoginParams so the subclass sees it. In subclasses that report
     * synchronously, the whole result dispatch runs inside fillLoginParams, before the trace log,
     * which shows only what ends up in this map.
     */
    private void beginLogin(Map<String, String> loginParamMap) {
        loginParamMap.put("device_info", DeviceInfoProvider.getDeviceInfo(SdkContext.getInstance().getContext()));
        this.fillLoginParams(loginParamMap);
        LLog.reportTraceLog(
                "begin_login", "login",
                "playerId=" + loginParamMap.get("player_id") + ",type=" + loginParamMap.get("type"));
    }
}
