/*
 * Runs a captcha check when serverType is "qq" and finishes at once for any other type. The
 * captcha listener reads the result. On success without needSendCode, it returns ticket and
 * randstr to the caller through setResult. With needSendCode, it passes them to the code sender
 * and waits on resultCallback for command 306; that callback is registered with SdkContext first
 * and removed on either outcome. Cancel and error results are reported through onVerifyResult or
 * returnFailure, depending on needSendCode, and the activity closes through finishVerify once a
 * result is known.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.MobileCodeSender;
import com.galnotra.sdk.ResponseCallback;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.BaseVerifyServiceActivity;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyServiceActivity extends BaseVerifyServiceActivity {
    public TCaptchaDialog captchaDialog;
    /**
     * Every branch clears captchaDialog before handling the result.
     */
    public TCaptchaVerifyListener captchaListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject json) {
            // A result with no ret key counts as -1 and falls into the last branch as an error.
            int ret = json.optInt("ret", -1);
            String ticket;
            if (ret == 0) {
                ticket = json.optString("ticket", "");
                String mRandstr = json.optString("randstr", "");
                LLog.reportTraceLog("click_captcha_complete", "captcha", "json_object=" + json.toString());
                captchaDialog = null;
                // needSendCode decides whether the captcha is the whole verification or only a
                // step before a code is sent through MobileCodeSender.
                if (!needSendCode) {
                    Intent intent = new Intent();
                    intent.putExtra("ticket", ticket);
                    intent.putExtra("randstr", mRandstr);
                    intent.putExtra("server_type", "qq");
                    intent.putExtra("verify_state", true);
                    // 10001 is also the code returnFailure uses, so verify_state true is the only
                    // sign of success here.
                    setResult(10001, intent);
                    // An outside verification also reports them to the game.
                    if (outside) {
                        onVerifyResult(VerifyServiceActivity.this, true, ticket, mRandstr, -1);
                    }
                    finishVerify(VerifyServiceActivity.this, false);
                } else {
                    // The callback is registered before sendCode, so a response to command 306 has
                    // a listener when it arrives.
                    SdkContext.getInstance().addListener(resultCallback);
                    // Handler id 3 is cast to MobileCodeSender; any other handler type at that id
                    // would throw ClassCastException.
                    MobileCodeSender codeSender = (MobileCodeSender) SdkContext.getInstance().getHandler(3);
                    codeSender.sendCode(serverType, ticket, mRandstr, verifyAccount, verifyType);
                }
            } else if (ret == -1001) {
                captchaDialog = null;
                if (needSendCode) {
                    onVerifyResult(VerifyServiceActivity.this, false, null, null, ret);
                } else {
                    returnFailure();
                }
                LLog.reportTraceLog("click_captcha_cancel", "captcha", "json_object=" + json.toString());
                finishVerify(VerifyServiceActivity.this, false);

            } else {
                captchaDialog = null;
                if (needSendCode) {
                    onVerifyResult(VerifyServiceActivity.this, false, null, null, ret);
                } else {
                    returnFailure();
                }
                LLog.reportTraceLog("click_captcha_cancel", "captcha", "json_object=" + json.toString());
                finishVerify(VerifyServiceActivity.this, false);
            }
        }
    };
    /**
     * Uses the same result code as success, so callers must read verify_state to tell the outcomes
     * apart. An outside verification is also reported to the game as failed.
     */
    private void returnFailure(){
        Intent intent=new Intent();
        intent.putExtra("server_type","qq");
        intent.putExtra("verify_state",false);
        setResult(10001,intent);
        if (outside) {
            onVerifyResult(this, false, null, null, -1001);
        }
    }

    /**
     * Only command 306 is handled. Other commands are ignored and leave the callback registered.
     */
    public ResponseCallback resultCallback = new ResponseCallback() {
        @Override
        public void onFailure(int cmd, Map<String, String> extra, int errorCode) {
            switch (cmd) {
                case 306:
                    SdkContext.getInstance().removeListener(resultCallback);
                    onVerifyResult(VerifyServiceActivity.this, false, null, null, errorCode);
                    finishVerify(VerifyServiceActivity.this, false);
                    LLog.reportTraceLog("click_captcha_cancel", "captcha", "");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(int cmd, Map<String, String> extra, JSONObject json) {
            String token = "";
            String message = "";
            switch (cmd) {
                case 306:
                    // A missing key only prints the exception, and success is still reported. If
                    // token is missing, both values stay empty; if only notify_result is missing,
                    // the token is kept and the message is empty.
                    try {
                        token = json.getString("token");
                        message = json.getString("notify_result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SdkContext.getInstance().removeListener(resultCallback);
                    onVerifyResult(VerifyServiceActivity.this, true, token, message, -1);
                    finishVerify(VerifyServiceActivity.this, false);
                    break;
                default:
                    break;
            }
        }
    };

    private void showCaptcha() {
        if (TextUtils.isEmpty("YOUR_CAPTCHA_APP_ID")) {
            finishVerify(this, false);
            return;
        }
        captchaDialog = new TCaptchaDialog(this, "YOUR_CAPTCHA_APP_ID", captchaListener, "");
        // The dialog cannot be dismissed by back press or an outside touch, so it closes only
        // through the verify listener.
        captchaDialog.setCancelable(false);
        captchaDialog.setCanceledOnTouchOutside(false);
        if (captchaDialog != null && captchaListener != null) {
            captchaDialog.show();
            LLog.reportTraceLog("page_captcha", "captcha", "show");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        // Only the qq server type shows this captcha. Any other type finishes without setting a
        // result here.
        if ("qq".equals(serverType)) {
            showCaptcha();
        } else {
            finishVerify(this, false);
        }
    }
}
