/*
 * Shows a welcome toast after a login and then reports the current user to the app through a
 * package-scoped type 3 broadcast. onCreate reads the current user and, if there is none,
 * broadcasts a failure at once. Otherwise it shows the toast; when the toast is shown, a
 * ConfirmDialog may appear once per uid, offering a switch to MobileLoginActivity. The toast's
 * dismissal broadcasts the result 200 ms later unless that dialog exists, in which case the
 * dialog's buttons or its cancellation send the broadcast. Every broadcast calls finish, which
 * defers the real finish until the toast's dismissal notifies lock.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class TypeLoginSuccessActivity extends BaseActivity
    implements ConfirmDialog.ConfirmDialogListener, DialogInterface.OnCancelListener {
  public static final String TAG = "TypeLoginSuccessActivity";

  public ConfirmDialog dialog;

  /**
   * Monitor shared by the toast's delayed dismiss runnable, which calls notifyAll, and the
   * background thread in finish, which waits on it while the toast is still showing.
   */
  public final Object lock = new Object();

  public User user;

  public WelcomeToast welcomeToast;

  /**
   * Non-cancelable toast-style dialog pinned to the top centre of the screen, and it shows the
   * current user's name.
   */
  public class WelcomeToast extends BaseLoadingDialog {

    public WelcomeToast(final Context context) {
      super(context, R.style.Lilith_SDK_Domestic_Welcome_Toast);
      setCancelable(false);
      setCanceledOnTouchOutside(false);
      setOnShowListener(this);
      setOnDismissListener(this);
      setContentView(R.layout.lilith_sdk_domestic_welcome_toast);
      final Window win = getWindow();
      if (win != null) {
        final Display display = TypeLoginSuccessActivity.this.getWindowManager().getDefaultDisplay();
        final int rotation = display.getRotation();
        // Rotation 0 or 180 gives a full-width toast; any other rotation, such as ROTATION_90,
        // uses the landscape width dimension, and the height always wraps its content.
        win.setLayout(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180

        ? ViewGroup.LayoutParams.MATCH_PARENT :
            TypeLoginSuccessActivity.this.getResources().getDimensionPixelSize(
                R.dimen.lilith_sdk_domestic_welcome_toast_width_landscape)

            , ViewGroup.LayoutParams.WRAP_CONTENT);

        win.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      }
      
      TextView name = (TextView) findViewById(R.id.player_name);
      // user is already set here because onCreate assigns it before it constructs the toast; a
      // null user or an empty name leaves the layout's own text.
      if(null != user && !TextUtils.isEmpty(user.getName()) ){
          name.setText(user.getName());
      }
    }

    @Override
    public void initWindow(final Context context) {
      setImmersive(true);
      super.initWindow(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);

      // After 200 ms, this broadcasts the result only if no ConfirmDialog was created, because
      // otherwise the dialog's buttons or cancellation send it. It then wakes any thread waiting
      // in finish.
      final Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (null == TypeLoginSuccessActivity.this.dialog) {
            TypeLoginSuccessActivity.this.sendLoginBroadcast(user);
          }
          synchronized (lock) {
            lock.notifyAll();
          }
        }
      }, 200l);
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
      super.onShow(dialogInterface);
      final Handler handler = new Handler(Looper.getMainLooper());
      // When this listener runs, it schedules the toast to dismiss itself 3 seconds later, and
      // that dismissal then starts the onDismiss sequence above.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          dismiss();
        }
      }, DateUtils.SECOND_IN_MILLIS * 3l);
    }

  };

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    final Window win = getWindow();
    if (win != null) {
      // A full-width, zero-height window at the top that never takes focus and passes touches
      // through, so only the dialogs are seen.
      win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 0);
      win.setGravity(Gravity.TOP);
      win.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
  }

  /**
   * The back key is ignored, so the activity ends only through the broadcast paths.
   */
  @Override
  public void onBackPressed() {

  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    if (dialog != null) {
      dialog.dismiss();
    }
    sendLoginBroadcast(user);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    setSilentTheme(true);
    super.onCreate(savedInstanceState);
    final UserManager session =
        (UserManager) SdkContext.getInstance().getManager(ManagerFactory.TYPE_PRIMARY);
    user = session.getCurrentUser();
    // With no current user, this broadcasts a failure, which also finishes the activity, and no
    // toast is shown.
    if (null == user) {
      sendLoginBroadcast(user);
      return;
    }

    welcomeToast = new WelcomeToast(this);
    welcomeToast.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(final DialogInterface dialogInterface) {
        // The notice is shown only when the config switch is on, the login was a quick login, and
        // the user's info does not yet contain a common platform login.
        if (SdkContext.getInstance().getReadableConfig()
            .getBoolean("lilith_sdk_switcher_login_mobile", false)
            && user.getLoginType() == LoginType.TYPE_QUICK_LOGIN
            && !user.userInfo.containsLoginType(LoginType.TYPE_COMMON_PLATFORM_LOGIN)) {
          final SharedPreferences sp =
              getSharedPreferences(ActionNames.PrefKeys.LOGIN_SUCCESS, MODE_PRIVATE);
          final String key = ActionNames.PrefKeys.getLoginSuccessNoticedKey(user.getAppUid());
          if (!sp.getBoolean(key, false)) {
            dialog =
                new ConfirmDialog(TypeLoginSuccessActivity.this)
                    .setCancelListener(TypeLoginSuccessActivity.this)
                    .setTitleText(R.string.lilith_sdk_domestic_login_success_dialog_title)
                    .setMessage(R.string.lilith_sdk_domestic_login_success_dialog_content)
                    .setDialogListener(TypeLoginSuccessActivity.this)
                    .setLeftButton(R.string.lilith_sdk_domestic_login_success_dialog_left,
                        TypeLoginSuccessActivity.this)
                    .setRightButton(R.string.lilith_sdk_domestic_login_success_dialog_right,
                        TypeLoginSuccessActivity.this);
            dialog.setImmersive(true);
            dialog.applyWindowStyle();
            dialog.show();

            // commit writes the flag synchronously, so the notice appears at most once for each
            // uid stored in these preferences.
            sp.edit().putBoolean(key, true).commit();
          }
        }
      }
    });
    welcomeToast.show();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (null != welcomeToast && welcomeToast.isShowing()) {
      welcomeToast.dismiss();
    }

    if (null != dialog && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override
  public void onDialogButtonClick(final ConfirmDialog dialog, final int which) {
    if (null == dialog) return;
    // Values 0 and 1 both close the dialog and report the user; 2 opens MobileLoginActivity before
    // it reports; any other value is ignored.
    switch (which) {
      case 0:
      case 1:
        if (null != dialog) {
          dialog.dismiss();
        }
        sendLoginBroadcast(user);

        break;

      case 2:
        // activity_type 3 and the from extra tell MobileLoginActivity how it was opened; after
        // this the result is still broadcast and the activity finishes.
        final Intent intent = new Intent(TypeLoginSuccessActivity.this, MobileLoginActivity.class);
        intent.putExtra("activity_type", 3);
        intent.putExtra("from", "TypeLoginSuccessActivity");
        startActivity(intent);

        sendLoginBroadcast(user);

        finish();
        break;

      default:
        // do nothing
        break;
    }
  }

  @Override
  public void finish() {
    // If the toast is still showing, the finish moves to a background thread that waits for the
    // toast's onDismiss runnable to notify lock. It then posts the real finish back to the main
    // thread. The showing state is checked again under the lock, so a toast that was already
    // dismissed does not block the thread.
    if (null != welcomeToast && welcomeToast.isShowing()) {
      // wait on a background thread until the welcome toast has been dismissed
      new Thread() {
        @Override
        public void run() {
          synchronized (lock) {
            if (null != welcomeToast && welcomeToast.isShowing()) {
              try {
                lock.wait();
              } catch (final InterruptedException e) {
                LLog.w(TAG, "finish:", e);
              }
            }
          }
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              TypeLoginSuccessActivity.super.finish();
            }
          });
        }
      }.start();
    } else {
      super.finish();
    }
  }

  /**
   * A null user is reported as a failure with TYPE_NONE and code -1; otherwise the uid, token and
   * login type are sent. Both paths end in finish.
   */
  private void sendLoginBroadcast(final User user) {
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

    finish();
  }

  public static final void launch(final Activity context) {
    if (context != null) {
      final Intent intent = new Intent(context, TypeLoginSuccessActivity.class);
      context.startActivity(intent);
      // finishAllActivities runs after the new activity has been started.
      BaseActivity.finishAllActivities();
    }
  }

}
