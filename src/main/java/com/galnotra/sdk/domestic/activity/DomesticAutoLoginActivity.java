/*
 * Adds a loading dialog to the base auto-login flow. beforeLogin replaces any existing dialog with
 * a new one, and the success and error callbacks dismiss it before moving on: to
 * LoginSuccessActivity on success, or to LoadingActivity on error, finishing this screen. The
 * terms view is handled by starting ProtocolV2Activity instead.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;

import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.model.User;

import java.util.Map;

public class DomesticAutoLoginActivity extends CommonAutoLoginActivity {
    /**
     * Created in beforeLogin and dismissed by the success and error callbacks; null until the
     * first login attempt.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onLoginSuccess(Map<String, String> data) {
        super.onLoginSuccess(data);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        LoginSuccessActivity.start(this);
    }

    @Override
    public boolean shouldShowTermView(long cur_version) {
        Intent intent = new Intent(this, ProtocolV2Activity.class);
        intent.putExtra("eula_version", cur_version);
        startActivityForResult(intent, 1001);
        return false;
    }

    @Override
    public void onLoginError(int type, Map<String, String> data) {
        super.onLoginError(type, data);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Intent intent = new Intent(this, LoadingActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void beforeLogin(User user) {
        super.beforeLogin(user);
        // A dialog from an earlier attempt is dismissed before the field is overwritten, so it is
        // not left showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this, true).setMessage(R.string.lilith_sdk_domestic_loading);
        loadingDialog.show();
    }
}
