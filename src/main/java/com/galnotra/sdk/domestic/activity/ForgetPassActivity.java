/*
 * Lets a player start password recovery by entering an account name: onClick validates the name,
 * shows a loading dialog and asks the AccountQuery from SdkContext.getHandler(5) to look up the
 * account's bound contacts. The answer arrives on associateCallback, which is registered only
 * between onResume and onPause and reacts only to command id 60. A bound mobile number leads to
 * FindPassByMobileActivity, otherwise a bound email leads to FindPassByEmailActivity, each started
 * for a result. onActivityResult closes this screen when either one reports RESULT_OK. accountName
 * is shared: it is seeded from the launching intent, overwritten on each confirm click and
 * forwarded to the next screen.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.AccountQuery;
import com.galnotra.sdk.AssociateCallback;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.constant.ErrorConstants;

import java.util.Map;

public class ForgetPassActivity extends CommonTitleActivity implements View.OnClickListener {
    public static final String TAG = "ForgetPassActivity";

    /**
     * Request codes for the two recovery screens; onActivityResult accepts either one, so they
     * only need to be distinct.
     */
    public static final int REQUEST_MOBILE = 0x1;

    public static final int REQUEST_EMAIL = 0x2;

    public EditText playerIdInput;

    public Button confirmButton;

    public TextView noticeText;

    /**
     * Account name passed on to the recovery screens; it holds the intent extra until the first
     * confirm click replaces it with the typed text.
     */
    public String accountName;

    /**
     * At most one loading dialog is kept here; opening a new one or receiving a query result
     * dismisses the current one first.
     */
    public LoadingDialog loadingDialog;

    public ImageView logoImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_forget_pass);

        playerIdInput = (EditText) findViewById(R.id.player_id);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        noticeText = (TextView) findViewById(R.id.forget_pass_notice);
        logoImage = (ImageView) findViewById(R.id.common_logo);

        // When this SdkContext flag is off, the title logo is swapped for the alternative
        // drawable; a layout without the logo view is tolerated.
        if(!SdkContext.getInstance().isShowLilith()) {
            if(logoImage != null) {
                logoImage.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }
        }

        playerIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dim the input icon while the account name is not valid
                if(!PayErrorHandler.validateAccount(null, s)) {
                    DialogFactory.setLeftDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_player_id_left_icon_dim);
                } else {
                    DialogFactory.setLeftDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_player_id_left_icon);
                }
            }
        });

        // The notice text is a format string filled with the configured phone number resource.
        String phoneNum = getString(
                R.string.lilith_sdk_domestic_forget_pass_phone_notice,
                getString(R.string.lilith_sdk_domestic_config_phone_num)
        );

        noticeText.setText(phoneNum);

        confirmButton.setOnClickListener(clickListener);

        // A prefilled account name from the launching intent is shown with the cursor after its
        // last character; an empty or missing extra leaves the field blank.
        Intent intent = getIntent();
        if(intent != null) {
            accountName = intent.getStringExtra("account_name");

            if(!TextUtils.isEmpty(accountName)) {
                playerIdInput.setText(accountName);
                playerIdInput.setSelection(accountName.length());
            }
        }
    }

    /**
     * Created during construction, before onCreate runs, so it is already non-null when the
     * confirm button is wired to it; it is built around this activity.
     */
    public final DebouncedClickListener clickListener = new DebouncedClickListener(this);

    /**
     * Opens mobile verification only for a non-empty number; the email, if any, is passed along
     * too so the next screen also receives it.
     */
    private void startMobileVerify(String mobile ,String email) {
        if(TextUtils.isEmpty(mobile)) {
            return;
        }

        Intent intent = new Intent(this, FindPassByMobileActivity.class);
        intent.putExtra("account_name", accountName);
        intent.putExtra("phone_num", mobile);

        if(!TextUtils.isEmpty(email)){
            intent.putExtra("email", email);
        }

        startActivityForResult(intent, REQUEST_MOBILE);
    }

    /**
     * Opens email verification with the address under the email_addr key; an empty address does
     * nothing.
     */
    private void startEmailVerify(String email) {
        if(TextUtils.isEmpty(email)) {
            return;
        }

        Intent intent = new Intent(this, FindPassByEmailActivity.class);
        intent.putExtra("account_name", accountName);
        intent.putExtra("email_addr", email);

        startActivityForResult(intent, REQUEST_EMAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from one of the two recovery screens closes this one; a
        // cancelled or failed recovery leaves the player here to try again.
        if((requestCode == REQUEST_MOBILE || requestCode == REQUEST_EMAIL)
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    public final AssociateCallback associateCallback = new AssociateCallback() {
        @Override
        public void onAssociateSucceeded(int cmdId, int errorCode, Map<String, String> data, String mobile, String email) {
            // Only command id 60 is handled; results for other commands delivered to this callback
            // are ignored.
            if(cmdId == 60) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // A mobile number takes priority over email; with neither bound, a toast shows the
                // not-bound message followed by the configured phone number drawn in blue.
                if(!TextUtils.isEmpty(mobile)) {
                    startMobileVerify(mobile, email);
                } else if(!TextUtils.isEmpty(email)) {
                    startEmailVerify(email);
                } else {
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                    spannableBuilder.append(getString(R.string.lilith_sdk_domestic_err_has_not_bind));
                    // The span covers only the appended phone number, and SPAN_EXCLUSIVE_EXCLUSIVE
                    // keeps it from stretching over text inserted at its edges.
                    spannableBuilder.append(getString(R.string.lilith_sdk_domestic_config_phone_num),
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.lilith_sdk_font_content_blue)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ToastHelper.makeText(ForgetPassActivity.this, spannableBuilder, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onAssociateFailed(int cmdId, int errorCode, Map<String, String> data) {
            if(cmdId == 60) {
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                LLog.d(TAG, "check associate failed, errcode = " + errorCode);

                String errMsg = null;

                // Record-not-found and not-registered both map to the same user-not-found toast;
                // any other code goes to PayErrorHandler.handleError and gets no toast from here,
                // since errMsg stays null.
                switch (errorCode) {
                    case ErrorConstants.ERR_SERVER_RECORD_NOT_FOUND:
                    case ErrorConstants.ERR_SERVER_USER_NOT_REGISTERED: {
                        errMsg = getString(R.string.lilith_sdk_domestic_err_user_not_found);
                        break;
                    }

                    default: {
                        PayErrorHandler.handleError(ForgetPassActivity.this, errorCode, null);
                    }
                }

                if(!TextUtils.isEmpty(errMsg)) {
                    ToastHelper.makeText(ForgetPassActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to the foreground lifetime and paired with the unregister in
        // onPause, so results reach this screen only while it is resumed.
        registerCallback(associateCallback, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(associateCallback);
    }

    @Override
    public void onClick(View v) {

        // Only the confirm button triggers a query; clicks from any other view fall through.
        if(v == confirmButton) {
            Editable text = playerIdInput.getText();

            if(text == null) {
                return;
            }

            accountName = text.toString();

            // An invalid name stops here, before any dialog or request; validateAccount gets this
            // activity as its context here, unlike the null passed from the text watcher.
            if(!PayErrorHandler.validateAccount(this, accountName)) {
                return;
            }

            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog = new LoadingDialog(this)
                    .setMessage(R.string.lilith_sdk_domestic_loading);
            loadingDialog.show();

            // The cast relies on handler id 5 returning an AccountQuery; the answer comes back
            // asynchronously on associateCallback.
            AccountQuery manager = (AccountQuery) SdkContext.getInstance().getHandler(5);
            manager.queryAssociate(accountName);
        }
    }
}
