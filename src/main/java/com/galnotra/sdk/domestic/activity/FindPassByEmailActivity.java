/*
 * Resets an account password using a code sent to the account's email. The account name and email
 * come from the launching intent and are only displayed. The verify widget's acquire button asks
 * MobileCodeSender for a code with type 1, and the confirm button validates the new password,
 * account and code before calling PasswordResetModule with the same type 1. Results arrive through
 * two callbacks that are registered in onResume, removed in onPause and filtered by listener
 * index: 21 for the code request and 4 for the reset. A successful reset shows a toast, then two
 * seconds later returns RESULT_OK and finishes.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.ErrorListener;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.MobileCodeSender;
import com.galnotra.sdk.PasswordResetModule;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.VerifyCodeCallback;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

import java.util.Map;

public class FindPassByEmailActivity extends CommonTitleActivity implements View.OnClickListener, DrawableEditText.OnDrawableClickListener {
    /**
     * Intent key for the email address; FindPassByMobileActivity writes the same key,
     * "email_addr", as a literal.
     */
    public static final String EXTRA_EMAIL_ADDR = "email_addr";
    public static final String TAG = "FindPassByEmailActivity";

    public TextView playerIdText;
    public TextView emailText;
    public VerifyWidget verifyWidget;
    public DrawableEditText passwordEdit;
    public Button confirmButton;

    /**
     * Read from the "account_name" extra in onCreate; it is the value sent both for the code
     * request and for the reset, and it is validated before each.
     */
    public String accountName;
    public String email;

    public LoadingDialog loadingDialog;

    /**
     * Wraps this activity's onClick; only the confirm button is given this listener.
     */
    public final DebouncedClickListener clickListener = new DebouncedClickListener(this);

    /**
     * Returns true when a code request was sent, and false when the account name fails validation,
     * in which case nothing is sent.
     */
    public final VerifyWidget.AcquireClickListener acquireCodeClickListener = new VerifyWidget.AcquireClickListener(){

        @Override
        public boolean onClick(View view) {
            if(PayErrorHandler.validateAccount(FindPassByEmailActivity.this, accountName)){
                MobileCodeSender sender = (MobileCodeSender) SdkContext.getInstance().getHandler(3);
                // Type 1 here matches the 1 passed to resetPassword below;
                // FindPassByMobileActivity passes 0 to both.
                sender.sendVerifyCode(accountName, 1);
                return true;
            }
            return false;
        }
    };

    public final VerifyCodeCallback verifyCodeListener = new VerifyCodeCallback() {
        @Override
        public void onSendFailed(int listenerIndex, int errCode, Map<String, String> extraJson) {
            // Index 21 marks code-request results; other events reaching this callback are
            // ignored.
            if(listenerIndex == 21){
                LLog.d(TAG, "send verify failed, errcode = "+errCode);
                PayErrorHandler.handleError(FindPassByEmailActivity.this, errCode);
            }
        }

        @Override
        public void onSendSucceeded(int listenerIndex, int errCode, Map<String, String> extraJson) {
            if(listenerIndex == 21){
                LLog.d(TAG, "send verify success");
            }
        }
    };

    public final ErrorListener resetPassListener = new ErrorListener() {
        @Override
        public void onFailure(int listenerIndex, int errCode, Map<String, String> extraJson) {
            // Index 4 marks password-reset results.
            if(listenerIndex == 4){

                // The loading dialog shown in onClick is closed before the error is handled, so it
                // does not stay up after a failed reset.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                // Errors are shown for TYPE_LILITH_LOGIN, unlike the mobile screen, which calls
                // plain handleError.
                PayErrorHandler.handleError(FindPassByEmailActivity.this, errCode, LoginType.TYPE_LILITH_LOGIN);
            }
        }

        @Override
        public void onSuccess(int listenerIndex, int errCode, Map<String, String> extraJson) {
            if(listenerIndex == 4){

                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                ToastHelper.makeText(FindPassByEmailActivity.this, R.string.lilith_sdk_domestic_notice_reset_pass_success,
                        0).show();

                // Two seconds after the toast, the activity sets RESULT_OK and finishes;
                // FindPassByMobileActivity finishes in turn when it receives that result.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 2000);
            }
        }
    };

    /**
     * Only direction 2, the one enabled in onCreate, is handled, and a tap on an empty field does
     * nothing. The method always returns false.
     */
    @Override
    public boolean onDrawableClick(View view, int direction, Drawable drawable) {

        switch (direction) {
            case 2:
                Editable content = passwordEdit.getText();
                if(content != null && content.length()>0){
                    // The selection is saved and put back after the transformation change, so
                    // toggling does not move the cursor.
                    int start = passwordEdit.getSelectionStart();
                    int end = passwordEdit.getSelectionEnd();
                    // A masked field is shown as plain text with the bright icon; a plain one is
                    // masked again with the dim icon.
                    if(passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod){
                        passwordEdit.setTransformationMethod(null);
                        DialogFactory.setRightDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_show_password);
                    } else {
                        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                        DialogFactory.setRightDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_show_password_dim);
                    }
                    passwordEdit.setSelection(start, end);
                }
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            Editable password = passwordEdit.getText();
            Editable verifyCode = verifyWidget.getVerifyCode();

            // Checks run in the order password, account, verify code and stop at the first failure
            // through short-circuit &&, so only that failure is reported and no request is sent.
            if(PayErrorHandler.validatePassword(this, password) &&
                    PayErrorHandler.validateAccount(this, accountName) &&
                    PayErrorHandler.isValidVerifyCode(this, verifyCode)){

                // Any earlier loading dialog is dismissed first, so only one stays on screen.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                loadingDialog.show();

                PasswordResetModule resetModule = (PasswordResetModule)
                        SdkContext.getInstance().getHandler(6);

                // The outcome arrives later through resetPassListener with index 4, which closes
                // the loading dialog.
                resetModule.resetPassword(accountName,
                        password.toString(),
                        verifyCode.toString(),
                        1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_find_pass_email);

        playerIdText = (TextView) findViewById(R.id.player_id);
        emailText = (TextView) findViewById(R.id.email_text);
        verifyWidget = (VerifyWidget) findViewById(R.id.email_verify);
        passwordEdit = (DrawableEditText) findViewById(R.id.pass_word);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        verifyWidget.setDrawables(R.drawable.lilith_sdk_domestic_email_verify,
                R.drawable.lilith_sdk_domestic_email_verify_dim);
        verifyWidget.setVerifyCodeEditHint(R.string.lilith_sdk_domestic_widget_email_verify_hint);
        verifyWidget.setOnAcquireButtonClickListener(acquireCodeClickListener);

        // The field starts masked, so the first tap on its right drawable reveals the text.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordEdit.setDirectionEnable(2);
        passwordEdit.setDrawableClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called with a null context only to test the text: the left icon is dim while the
                // password fails validation and normal once it passes.
                if(!PayErrorHandler.validatePassword(null, s)){
                    DialogFactory.setLeftDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_login_password_left_icon_dim);
                } else {
                    DialogFactory.setLeftDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_login_password_left_icon);
                }
            }
        });

        Intent intent = getIntent();
        if(intent != null){
            accountName = intent.getStringExtra("account_name");
            email = intent.getStringExtra(EXTRA_EMAIL_ADDR);
        }

        // Empty or missing extras leave the layout's default text in place.
        if(!TextUtils.isEmpty(accountName)){
            playerIdText.setText(accountName);
        }

        if(!TextUtils.isEmpty(email)){
            emailText.setText(email);
        }

        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here and registering in onResume keeps both callbacks attached only while
        // the screen is in the foreground.
        unregisterCallback(verifyCodeListener);
        unregisterCallback(resetPassListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCallback(verifyCodeListener, 0);
        registerCallback(resetPassListener, 0);
    }
}
