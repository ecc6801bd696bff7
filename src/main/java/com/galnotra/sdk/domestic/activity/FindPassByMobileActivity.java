/*
 * Resets an account password with a code sent to the account's phone, and can hand off to
 * FindPassByEmailActivity when an email is known. The launching intent supplies the account name,
 * phone number and optional email. The acquire button requests a code through MobileCodeSender
 * with type 0, and the confirm button validates the new password, account and code before calling
 * PasswordResetModule with type 0. Both result callbacks are attached between onResume and onPause
 * and filtered by listener index, 21 for the code request and 4 for the reset. On a successful
 * reset, or when the email screen returns RESULT_OK, this screen returns RESULT_OK and finishes.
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

import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.ErrorListener;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.MobileCodeSender;
import com.galnotra.sdk.PasswordResetModule;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.VerifyCodeCallback;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

import java.util.Map;

public class FindPassByMobileActivity extends CommonTitleActivity implements DrawableEditText.OnDrawableClickListener, View.OnClickListener {
    /**
     * Keys read in onCreate; the email key is optional and decides whether the email button is
     * shown.
     */
    public static final String EXTRA_PHONE_NUM = "phone_num";
    public static final String EXTRA_EMAIL = "email";
    public static final String TAG = "FindPassByMobileActivity";

    public TextView playerIdText;
    public TextView phoneNumText;
    public VerifyWidget verifyWidget;
    public DrawableEditText passwordEdit;
    public Button toEmailButton;
    public Button confirmButton;

    public String accountName;
    /**
     * Only displayed; the code is requested for accountName, not for this number.
     */
    public String phoneNum;
    public String email;

    public LoadingDialog loadingDialog;

    /**
     * Request code for FindPassByEmailActivity, matched in onActivityResult.
     */
    public final static int REQUEST_FIND_BY_EMAIL = 1;

    /**
     * Serves both the confirm button and, when an email is known, the email button; onClick tells
     * them apart by reference.
     */
    public final DebouncedClickListener clickListener = new DebouncedClickListener(this);

    public final VerifyWidget.AcquireClickListener acquireCodeClickListener = new VerifyWidget.AcquireClickListener(){

        @Override
        public boolean onClick(View view) {
            // The code request is sent only when the account name passes validation, and the
            // return value reports whether it was sent.
            if(PayErrorHandler.validateAccount(FindPassByMobileActivity.this, accountName)){
                MobileCodeSender sender = (MobileCodeSender) SdkContext.getInstance().getHandler(3);
                // Type 0 here matches the 0 passed to resetPassword below; the email screen uses 1
                // for both.
                sender.sendVerifyCode(accountName, 0);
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
                PayErrorHandler.handleError(FindPassByMobileActivity.this, errCode);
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
            // Index 4 marks password-reset results; the loading dialog is closed before the error
            // code is logged and handled.
            if(listenerIndex == 4){

                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                LLog.d(TAG, "reset pass failed, errcode = "+errCode);
                PayErrorHandler.handleError(FindPassByMobileActivity.this, errCode);
            }
        }

        @Override
        public void onSuccess(int listenerIndex, int errCode, Map<String, String> extraJson) {
            if(listenerIndex == 4){

                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                ToastHelper.makeText(FindPassByMobileActivity.this, R.string.lilith_sdk_domestic_notice_reset_pass_success,
                        0).show();

                // Two seconds after the toast, the activity sets RESULT_OK and finishes, so the
                // screen that started it sees the reset succeed.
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
     * Does nothing for a null or empty email. Otherwise it passes the account name and email under
     * the keys FindPassByEmailActivity reads, and waits for its result.
     */
    private void startFindByEmail(String email){
        if(TextUtils.isEmpty(email)){
            return;
        }
        Intent intent = new Intent(this, FindPassByEmailActivity.class);
        intent.putExtra("account_name", accountName);
        intent.putExtra("email_addr", email);
        startActivityForResult(intent, REQUEST_FIND_BY_EMAIL);
    }

    @Override
    public boolean onDrawableClick(View view, int direction, Drawable drawable) {

        // Only direction 2, enabled in onCreate, toggles masking, and only when the field has
        // text; the return value is always false.
        switch (direction) {
            case 2:
                Editable content = passwordEdit.getText();
                if(content != null && content.length()>0){
                    // The selection is saved and restored around the transformation change, so the
                    // cursor stays put.
                    int start = passwordEdit.getSelectionStart();
                    int end = passwordEdit.getSelectionEnd();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the email screen is relayed: this screen then returns RESULT_OK and
        // finishes too, so both close after a reset by email, while a cancel leaves the phone
        // screen open.
        if(requestCode == REQUEST_FIND_BY_EMAIL){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // toEmailButton is given a listener only when an email is known, so this branch runs only
        // then.
        if(v == toEmailButton){
            startFindByEmail(email);
        } else if (v == confirmButton){
            Editable password = passwordEdit.getText();
            Editable verifyCode = verifyWidget.getVerifyCode();

            // Short-circuit order is password, then account, then code; the first failing check
            // stops the rest, and no reset is sent.
            if(PayErrorHandler.validatePassword(this, password) &&
                    PayErrorHandler.validateAccount(this, accountName) &&
                    PayErrorHandler.isValidVerifyCode(this, verifyCode)){

                // An earlier loading dialog is dismissed first, so only one is showing.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                loadingDialog.show();

                PasswordResetModule resetModule = (PasswordResetModule)
                        SdkContext.getInstance().getHandler(6);

                // Type 0 pairs this reset with the code requested by acquireCodeClickListener; the
                // result arrives through resetPassListener.
                resetModule.resetPassword(accountName,
                        password.toString(),
                        verifyCode.toString(),
                        0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_find_pass_mobile);

        playerIdText = (TextView) findViewById(R.id.player_id);
        phoneNumText = (TextView) findViewById(R.id.phone_num);
        verifyWidget = (VerifyWidget) findViewById(R.id.mobile_verify);
        passwordEdit = (DrawableEditText) findViewById(R.id.pass_word);
        toEmailButton = (Button) findViewById(R.id.btn_to_email);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        Intent intent = getIntent();
        if(intent != null){
            accountName = intent.getStringExtra("account_name");
            phoneNum = intent.getStringExtra(EXTRA_PHONE_NUM);
            // The email is read only when the key is present; otherwise the field stays null and
            // the email button is hidden below.
            if(intent.hasExtra(EXTRA_EMAIL)){
                email = intent.getStringExtra(EXTRA_EMAIL);
            }
        }

        if(!TextUtils.isEmpty(accountName)){
            playerIdText.setText(accountName);
        }

        if(!TextUtils.isEmpty(phoneNum)){
            phoneNumText.setText(phoneNum);
        }

        // Without an email, the handoff button is hidden and given no listener.
        if(TextUtils.isEmpty(email)){
            toEmailButton.setVisibility(View.GONE);
        } else {
            toEmailButton.setVisibility(View.VISIBLE);
            toEmailButton.setOnClickListener(clickListener);
        }
        confirmButton.setOnClickListener(clickListener);

        verifyWidget.setOnAcquireButtonClickListener(acquireCodeClickListener);

        // Starts masked, so the first tap on the right drawable reveals the text.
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
                // The null context means the check only tests the text; the left icon dims while
                // the password fails validation.
                if(!PayErrorHandler.validatePassword(null, s)){
                    DialogFactory.setLeftDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_login_password_left_icon_dim);
                } else {
                    DialogFactory.setLeftDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_login_password_left_icon);
                }
            }
        });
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
