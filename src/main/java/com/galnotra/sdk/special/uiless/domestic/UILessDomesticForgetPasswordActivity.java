/*
 * Runs the password-reset dialog: the user enters an email, requests a verification code, then
 * submits that code with a new password. Clicks are validated and passed to SDK handlers looked up
 * by number, and the static accessors let listener classes reach the fields and the loading
 * indicator. The acquire button's cooldown is read from a shared AuthCodeTimer singleton.
 * updateCountdown redraws the button and posts a CountdownRunnable on the main-thread handler
 * while time remains. The paused flag stops updateCountdown from acting between onPause and
 * onResume.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AuthCodeTimer;
import com.galnotra.sdk.AuthCodeWatcher;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.ErrorListener;
import com.galnotra.sdk.ForgetEmailWatcher;
import com.galnotra.sdk.ForgetPasswordWatcher;
import com.galnotra.sdk.ForgetLoginResultListener;
import com.galnotra.sdk.ForgetSmsResultListener;
import com.galnotra.sdk.CountdownRunnable;
import com.galnotra.sdk.MobileCodeSender;
import com.galnotra.sdk.PasswordResetModule;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;

public class UILessDomesticForgetPasswordActivity extends BaseDialogActivity implements View.OnClickListener {

    /**
     * Package-private extra key for the email to prefill; the email action screen's left button
     * sets it.
     */
    static final String EXTRA_PLAYER_ID = "player_id";

    private ContentStateDrawableEditText emailText;
    private ContentStateDrawableEditText authCodeText;
    private ContentStateDrawableEditText passText;
    private Button acquireButton;
    private Button noAuthCodeButton;
    private Button confirmButton;
    /**
     * True between onPause and onResume; while set, updateCountdown returns without touching the
     * button or posting another runnable.
     */
    private boolean paused;

    /**
     * Bound to the main looper, so posted countdown runnables run on the UI thread, where the
     * button may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final TextWatcher emailWatcher = new ForgetEmailWatcher(this);

    private final TextWatcher authCodeWatcher = new AuthCodeWatcher(this);

    private final TextWatcher passWatcher = new ForgetPasswordWatcher(this);

    private final ErrorListener loginResultListener = new ForgetLoginResultListener(this);

    private final ErrorListener smsResultListener = new ForgetSmsResultListener(this);

    // Accessors used by the listener classes
    public static ContentStateDrawableEditText getEmailText(UILessDomesticForgetPasswordActivity activity) {
        return activity.emailText;
    }

    public static ContentStateDrawableEditText getAuthCodeText(UILessDomesticForgetPasswordActivity activity) {
        return activity.authCodeText;
    }

    public static ContentStateDrawableEditText getPassText(UILessDomesticForgetPasswordActivity activity) {
        return activity.passText;
    }

    /**
     * dismissLoading, hideLoading, closeLoading and stopLoading are aliases that all hide the
     * loading indicator.
     */
    public static void dismissLoading(UILessDomesticForgetPasswordActivity activity) {
        activity.hideLoading();
    }

    public static void hideLoading(UILessDomesticForgetPasswordActivity activity) {
        activity.hideLoading();
    }

    public static void closeLoading(UILessDomesticForgetPasswordActivity activity) {
        activity.hideLoading();
    }

    public static void stopLoading(UILessDomesticForgetPasswordActivity activity) {
        activity.hideLoading();
    }

    /**
     * Static entry to the private updateCountdown, so the paused check applies to outside callers
     * too.
     */
    public static void updateCountdown(UILessDomesticForgetPasswordActivity activity) {
        activity.updateCountdown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.lilith_sdk_sp_uiless_domestic_forget_password_title);
        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_forget_password_layout);
        emailText = (ContentStateDrawableEditText) findViewById(R.id.email_text);
        authCodeText = (ContentStateDrawableEditText) findViewById(R.id.auth_code_text);
        passText = (ContentStateDrawableEditText) findViewById(R.id.pass_text);
        acquireButton = (Button) findViewById(R.id.acquire_auth_code_btn);
        noAuthCodeButton = (Button) findViewById(R.id.no_auth_code_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        emailText.addTextChangedListener(emailWatcher);
        authCodeText.addTextChangedListener(authCodeWatcher);
        passText.addTextChangedListener(passWatcher);
        passText.setTransformationMethod(new PasswordTransformationMethod());
        acquireButton.setOnClickListener(new DebouncedClickListener(this));
        noAuthCodeButton.setOnClickListener(new DebouncedClickListener(this));
        confirmButton.setOnClickListener(new DebouncedClickListener(this));
        Intent intent = getIntent();
        // A missing intent or extra leaves the email field empty.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_PLAYER_ID)) {
                emailText.setText(intent.getStringExtra(EXTRA_PLAYER_ID));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Clears paused first so this call takes effect, redrawing the button from the shared
        // timer and restarting the runnable posts if time remains.
        updateCountdown();
        registerCallback(loginResultListener, 0);
        registerCallback(smsResultListener, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        unregisterCallback(loginResultListener);
        unregisterCallback(smsResultListener);
    }

    /**
     * Converts the remaining time to whole seconds by truncation. Example: 59,500 ms shows 59 and
     * posts another runnable one second later; 900 ms gives 0, so the button is re-enabled with
     * its normal label and nothing is posted.
     */
    private void updateCountdown() {
        if (paused) {
            return;
        }
        long remainingInSeconds = AuthCodeTimer.getInstance().getRemainingMillis() / 1000;
        if (remainingInSeconds <= 0) {
            acquireButton.setEnabled(true);
            acquireButton.setText(R.string.lilith_sdk_sp_uiless_domestic_forget_password_btn_acquire_auth_code);
        } else {
            acquireButton.setEnabled(false);
            acquireButton.setText(getString(R.string.lilith_sdk_sp_uiless_domestic_forget_password_btn_acquire_auth_code_disabled, String.valueOf(remainingInSeconds)));
            handler.postDelayed(new CountdownRunnable(this), 1 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        emailText.removeTextChangedListener(emailWatcher);
        authCodeText.removeTextChangedListener(authCodeWatcher);
        passText.removeTextChangedListener(passWatcher);
    }

    @Override
    public void onClick(View v) {
        if (v == acquireButton) {
            String email = emailText.getText().toString();
            if (!PayErrorHandler.isValidEmail(this, email)) {
                return;
            }
            // The cooldown starts before the request is sent and regardless of its outcome; the
            // first runnable is posted after 100 ms rather than the usual second.
            AuthCodeTimer.getInstance().start();
            handler.postDelayed(new CountdownRunnable(this), 100);
            showLoading(getString(R.string.lilith_sdk_domestic_loading));
            ((MobileCodeSender) SdkContext.getInstance().getHandler(3)).sendVerifyCode(email, 1);
        } else if (v == noAuthCodeButton) {
            // Broadcasts type 9 on the SDK action with no email or code attached, then closes the
            // dialog.
            Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
            intent.putExtra("type", 9);
            sendBroadcast(intent);
            finish();
        } else if (v == confirmButton) {
            // Validation runs email, code, password and stops at the first failure; the reset call
            // takes the password before the code, the reverse of the input order.
            String email = emailText.getText().toString();
            if (!PayErrorHandler.isValidEmail(this, email)) {
                return;
            }
            String authCode = authCodeText.getText().toString();
            if (!PayErrorHandler.isValidVerifyCode(this, authCode)) {
                return;
            }
            String password = passText.getText().toString();
            if (!PayErrorHandler.validatePassword(this, password)) {
                return;
            }
            showLoading(getString(R.string.lilith_sdk_domestic_loading));
            ((PasswordResetModule) SdkContext.getInstance().getHandler(6)).resetPassword(email, password, authCode);
        }
    }

}
