/*
 * Completes a login: onCreate reads the current user from the primary UserManager and, when the
 * user has other bound types, broadcasts the uid, token and login type inside this app and closes.
 * A user whose only bound login type is quick login instead sees a WelcomeDialog that dismisses
 * itself after three seconds, with a ConfirmDialog opened over it that either sends the result or
 * leads to registration. finish and WelcomeDialog.onDismiss share lock, so a finish requested
 * while the welcome dialog is visible waits on a background thread until the dismissal notifies
 * it. With no current user, the loading screen is started again.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.BaseLoadingDialog;
import com.galnotra.sdk.ConfirmDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ManagerFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;
import java.util.Set;

public class LoginSuccessActivity extends BaseActivity
        implements ConfirmDialog.ConfirmDialogListener, DialogInterface.OnCancelListener {

    public static final String TAG = "LoginSuccessActivity";

    /**
     * Current user read once in onCreate; every call to sendLoginResult uses this value.
     */
    public User user;

    public ConfirmDialog confirmDialog;

    /**
     * Non-null only on the quick-login-only path; finish checks it to decide whether to wait.
     */
    public WelcomeDialog welcomeDialog;

    /**
     * Monitor shared by the waiting thread in finish and the notifyAll posted from
     * WelcomeDialog.onDismiss.
     */
    public final Object lock = new Object();

    /**
     * Dialog types read back in onDialogButtonClick to choose between RegisterActivity and
     * MobileLoginActivity.
     */
    public static final int TYPE_REGISTER = 1;

    public static final int TYPE_MOBILE_LOGIN = 2; //为手机验证码登录的类型

    /**
     * Launches this activity from the given one and then calls BaseActivity.finishAllActivities; a
     * null activity does nothing.
     */
    public static final void start(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, LoginSuccessActivity.class));

            BaseActivity.finishAllActivities();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSilentTheme(true);
        super.onCreate(savedInstanceState);

        user = ((UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY)).getCurrentUser();

        // With no user, sendLoginResult starts LoadingActivity instead of broadcasting, and then
        // finishes.
        if(user == null) {
            sendLoginResult(user);
            return;
        }

        Set<LoginType> boundTypes = user.userInfo.getBoundLoginTypes();
        Map<LoginType, Map<String, String>> boundInfo = user.userInfo.getBoundInfoMap();

        // A guest account only bound to quick login is asked to bind a real account
        if(boundTypes.size() == 1
                && boundInfo.containsKey(LoginType.TYPE_QUICK_LOGIN)) {

            welcomeDialog = new WelcomeDialog(LoginSuccessActivity.this);
            // The confirm dialog is built only once the welcome dialog is showing, so it is
            // layered over it; its buttons and its cancel action all come back to this activity.
            welcomeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    confirmDialog = new ConfirmDialog(LoginSuccessActivity.this)
                            .setType(TYPE_REGISTER)
                            .setCancelListener(LoginSuccessActivity.this)
                            .setTitleText(R.string.lilith_sdk_domestic_login_success_quick_dialog_title)
                            .setMessage(R.string.lilith_sdk_domestic_login_success_quick_dialog_content)
                            .setDialogListener(LoginSuccessActivity.this)
                            .setLeftButton(R.string.lilith_sdk_domestic_login_success_quick_dialog_left, LoginSuccessActivity.this)
                            .setRightButton(R.string.lilith_sdk_domestic_login_success_quick_dialog_right, LoginSuccessActivity.this);

                    confirmDialog.setImmersive(true);
                    confirmDialog.applyWindowStyle();

                    confirmDialog.show();

                }
            });

            welcomeDialog.show();

            return;
        }

        // Users with any other bound types skip both dialogs and get the broadcast at once.
        sendLoginResult(user);
    }

    @Override
    public void finish() {
        // Defer finishing until the welcome toast has been dismissed
        if(welcomeDialog != null && welcomeDialog.isShowing()) {
            // Waiting happens on a background thread because blocking the main thread would stop
            // the looper from running the delayed dismiss and notify runnables; the check is
            // repeated under the lock in case the dialog closed in between. An interrupt is logged
            // and the finish goes ahead anyway.
            new Thread(){
                @Override
                public void run() {
                    synchronized (lock) {
                        if(welcomeDialog != null && welcomeDialog.isShowing()) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                LLog.w(TAG, "finish:", e);
                            }
                        }
                    }

                    // The real finish is posted back to the main thread, where activity calls
                    // belong.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LoginSuccessActivity.super.finish();
                        }
                    });
                }
            }.start();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed()  {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Open dialogs are dismissed so they do not outlive the activity window.
        if(welcomeDialog != null && welcomeDialog.isShowing()) {
            welcomeDialog.dismiss();
        }

        if(confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onDialogButtonClick(ConfirmDialog dialog, int which) {
        if(dialog == null) {
            return;
        }

        // Button values 0 and 1 dismiss the dialog and send the login result; value 2 opens
        // registration or mobile login by dialog type without sending a result, and any other
        // value does nothing.
        switch (which) {

            case 0:
            case 1: {
                if (dialog != null) {
                    dialog.dismiss();
                }

                sendLoginResult(user);
                return;
            }

            case 2: {
                int type = dialog.getType();

                Intent intent;

                switch (type) {
                    case TYPE_REGISTER: {
                        intent = new Intent(this, RegisterActivity.class);
                        break;
                    }

                    case TYPE_MOBILE_LOGIN: {
                        intent = new Intent(this, MobileLoginActivity.class);
                        break;
                    }

                    default: {
                        return;
                    }
                }

                // These extras differ from LoadingActivity, which passes activity_type 1 and no
                // from extra.
                intent.putExtra("activity_type", 2);
                intent.putExtra("from", "LoginSuccessActivity");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(dialog != null) {
            dialog.dismiss();
        }

        sendLoginResult(user);
    }

    private void sendLoginResult(User user) {
        // The broadcast action comes from ActionNames.SessionStorage.getSdkDirName, and setPackage
        // limits delivery to receivers in this app. Both branches end in finish, which may wait
        // for the welcome dialog.
        if(user == null) {
            startActivity(new Intent(this, LoadingActivity.class));
        } else {
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        finish();
    }

    public class WelcomeDialog extends BaseLoadingDialog {

        public WelcomeDialog(Context context) {
            // Not cancellable by back or by an outside touch, so it closes through the timed
            // dismiss in onShow or through onDestroy.
            super(context, R.style.Lilith_SDK_Domestic_Welcome_Toast);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.lilith_sdk_domestic_welcome_toast);

            Window window = getWindow();

            if(window != null) {
                int rotation = LoginSuccessActivity.this.getWindowManager().getDefaultDisplay().getRotation();

                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                // In rotations 0 and 180 the toast spans the full width; at 90 or 270, for example
                // a device turned sideways, it uses the fixed landscape width dimension.
                if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
                    width = LoginSuccessActivity.this.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_domestic_welcome_toast_width_landscape);
                }


                window.setLayout(
                        width,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            }

            TextView playerName = (TextView) findViewById(R.id.player_name);

            // The name is set only when non-empty; otherwise the layout's default text stays.
            if(user != null && !TextUtils.isEmpty(user.getName())) {
                playerName.setText(user.getName());
            }

            ImageView logoImage = (ImageView) findViewById(R.id.common_logo);

            if(!SdkContext.getInstance().isShowLilith()){
                logoImage.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }

            // Unlike LoadingActivity, the hidden logo uses GONE, so it takes no space in the
            // toast.
            if(SdkContext.getInstance().isHideLogo()) {
                if(logoImage != null) {
                    logoImage.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void initWindow(Context context) {
            // Immersive mode is enabled before the base window setup runs.
            setImmersive(true);
            super.initWindow(context);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            super.onShow(dialog);

            // 3秒后消失
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 3000);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // After a 200 ms delay the result is sent here only when no confirm dialog exists,
            // since otherwise that dialog's buttons send it; notifyAll then wakes any thread
            // waiting in finish.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(confirmDialog == null) {
                        sendLoginResult(user);
                    }

                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }, 200);
        }
    }
}
