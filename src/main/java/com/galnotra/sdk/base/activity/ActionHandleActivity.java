/*
 * Runs one SDK action chosen by intent extras and closes itself when that action ends. onCreate
 * reads the action id and the optional callback key, then builds a login strategy for the given
 * login type. Most actions show a loading dialog and call doAction, while action 4 starts a
 * re-auth. Results come back through onResult, which closes the dialog, turns the error code into
 * a result code for the keyed callback and finishes. For action 4 the login listener methods
 * finish instead. Any setup failure goes straight to onResult as a failure.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.SdkContext;

import java.util.Map;

/**
 * 处理需要用户交互行为前的流程.
 */
@NotifyLifeCycle
public class ActionHandleActivity extends BaseActivity implements
        BaseLoginStrategy.ResultCallback, BaseLoginStrategy.LoginListener {

    /**
     * Created in onCreate from the intent's login type; if it is null there, the activity ends
     * through onResult.
     */
    public BaseLoginStrategy loginStrategy;
    /**
     * Defaults to 0 when the extra is absent, which matches no case in the switch and so fails.
     */
    public int actionId;

    /**
     * Stays null unless the intent carries the key; without it onResult notifies nobody.
     */
    public String callbackKey;

    public LoadingDialog loadingDialog;

    /**
     * Lets onResume tell the resume right after creation apart from later ones.
     */
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setSilentTheme(true);
        super.onCreate(savedInstanceState);
        // 获取action参数
        Intent intent = getIntent();
        if (intent != null) {
            actionId = intent.getIntExtra("action_id", 0);
            if (intent.hasExtra("action_callback_key")) {
                callbackKey = intent.getStringExtra("action_callback_key");
            }
        } else {
            // callbackKey is still null here, so this only finishes the activity without notifying
            // anyone.
            onResult(false, -1, null);
            return;
        }

        loginStrategy = StrategyRegistry.createLoginStrategy(this,
                (LoginType) intent.getSerializableExtra("action_type"), this);
        if (loginStrategy == null) {
            onResult(false, -1, new Bundle());
            return;
        }

        // An empty bundle replaces a missing one, so both action paths and the putString below get
        // a non-null bundle.
        Bundle actionBundle = intent.getBundleExtra("action_bundle");
        if (actionBundle == null) {
            actionBundle = new Bundle();
        }

        switch (actionId) {
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
                // 弹出等待框
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new LoadingDialog(this, true);
                // The text is picked by the region flag; empty text hides the message view instead
                // of showing a blank line.
                String message = DialogFactory.getRegionText(SdkContext.getInstance().getContext(), SdkContext
                        .getInstance().isForeign(), "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading");
                if (!TextUtils.isEmpty(message)) {
                    loadingDialog.setMessage(message);
                }else {
                    loadingDialog.setMessageVisibility(View.GONE);
                }
                loadingDialog.show();
                // Passes this activity as the result callback, so the onResult call closes the
                // dialog shown just above.
                loginStrategy.doAction(actionId, actionBundle, this);
                break;
            case 4:
                int subActionId =
                        intent.getIntExtra("subaction_id", 0);
                // On this path the key travels inside the bundle, and the activity itself closes
                // from onLoginSucceeded or onLoginFailed.
                if (callbackKey != null) {
                    actionBundle.putString("action_callback_key", callbackKey);
                }
                // 无需弹框
                loginStrategy.startActionReAuth(subActionId, actionBundle);
                break;
            default:
                // Unknown ids fail with -1, which onResult maps to result code -1.
                onResult(false, -1, null);
        }
    }

    @Override
    public void onResult(boolean result, int errorCode, Bundle data) {
        // 关闭等待框
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // 处理回调
        if (!TextUtils.isEmpty(callbackKey)) {
            int resultCode;

            // 将错误码映射为回调结果码
            if (errorCode == -20) {
                // Example: errorCode -20 gives 6, 0 gives 0, and any other value such as 5 gives
                // -1; the boolean result is passed on unchanged.
                resultCode = 6;
            } else if (errorCode == 0) {
                resultCode = 0;
            } else {
                resultCode = -1;
            }
            SdkContext.getInstance().invokeCallback(callbackKey, result, resultCode, data);
        }
        finish();
    }

    @Override
    public void onLoginSucceeded(int errCode, Map<String, String> extra,
                                 BaseLoginStrategy strategy) {
        // Other actions finish from onResult, so this listener ends only the re-auth path.
        if (actionId == 4) {
            finish();
        }
    }

    @Override
    public void onLoginFailed(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
        if (actionId == 4) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any loading dialog still open is closed when the activity resumes again after its first resume.
        if (firstResume) {
            // Skipping the first resume keeps the dialog shown in onCreate open.
            firstResume = false;
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
