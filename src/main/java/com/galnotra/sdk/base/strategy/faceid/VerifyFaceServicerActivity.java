/*
 * Activity that drives a face-verification flow and reports its outcome. If FaceVerifyManager
 * supports the device, the verify parameters come either from the "verify_parm" extra or from the
 * order service, whose replies reach verifyCallback with codes 600 and 602. The parsed parameters
 * go to FaceVerifyManager.startVerify. isSdkVerify selects the exit: an activity result with code
 * 10001, or onVerifyResult. The callback is registered before any request and removed in
 * onDestroy.
 */
package com.galnotra.sdk.base.strategy.faceid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.FaceVerifyManager;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.OrderService;
import com.galnotra.sdk.ResponseCallback;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.BaseVerifyServiceActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyFaceServicerActivity extends BaseVerifyServiceActivity {

    public String TAG = "VerifyFaceServicerActivity";
    /**
     * Read from the "sdk_verify_tag" extra; true routes outcomes through finishWithResult, false
     * through finishWithError or onVerifyResult.
     */
    public boolean isSdkVerify = false;
    public Context context;
    public LoadingDialog loadingDialog;
    public int notifyObserversTag = 0;
    public String verifyParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        loadingDialog = new LoadingDialog(this,true);
        loadingDialog.show();
        // The dialog is shown and setVerifying is called before the intent is read; the later
        // branches dismiss the dialog themselves.
        setVerifying(true);

        readIntentAndVerify();
    }

    private void registerVerifyCallback(){
        // Listens for type 0 responses and is registered before requestVerifyService, so the reply
        // can reach it.
        SdkContext.getInstance().addListenerForType(verifyCallback, 0);
    }

    public ResponseCallback verifyCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int code, Map<String, String> header, JSONObject response) {
            // 600 carries the verify parameters. On result "success" the whole response is handed
            // to startVerifyFromJson. Any other result ends the flow as a failure, with "0" values
            // in SDK mode.
            if (code == 600) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Log.d(TAG, "=== response" + response);
                if ("success".equals(response.optString("result"))) {
                    startVerifyFromJson(response.toString());
                } else if (isSdkVerify) {
                    finishWithResult(false, faceIdMode, "0", "0");
                } else {
                    finishWithError(faceIdMode, "", "");
                }
            } else if (code == 602) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!isSdkVerify) {
                    if ("success".equals(response.optString("result"))) {
                        String token = response.optString("token", "");
                        String notifyResult = response.optString("notify_result", "");
                        onVerifyResult(VerifyFaceServicerActivity.this, true, token, notifyResult, -1);
                        finishVerify(VerifyFaceServicerActivity.this, false);
                    }
                }
            }
        }

        @Override
        public void onFailure(int code, Map<String, String> header, int errcode) {
            // Both request codes end the flow; errcode becomes the ticket in SDK mode, or the
            // error code otherwise.
            if (code == 600 || code == 602) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (isSdkVerify) {
                    finishWithResult(false, faceIdMode, ""+errcode, "0");
                } else {
                    finishWithError(faceIdMode, "abi_is_nonsupport", ""+errcode);
                }
                finishVerify(VerifyFaceServicerActivity.this, false);
                Log.d(TAG, "verify_fail=" + errcode);
            }
        }
    };

    private void startVerifyFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // faceid_info may be absent, in which case null is passed on; faceid_mode defaults to
            // empty.
            JSONObject nextInfo = jsonObject.optJSONObject("faceid_info");

            faceIdMode = jsonObject.optString("faceid_mode", "");

            FaceVerifyManager.getInstance().startVerify(this, isSdkVerify, verifyScene, verifyExtra, nextInfo, new FaceVerifyManager.VerifyCallback() {

                @Override
                public void onSuccess(String verifyMode, String ticket, String randstr) {
                    if (isSdkVerify) {
                        finishWithResult(true, verifyMode,ticket,randstr);
                    }
                }

                @Override
                public void onFailure(String verifyMode, String ticket, String errormsg) {
                    Log.d(TAG, " === onFail " + verifyMode + " " + ticket + " errCode " + errormsg);
                    if (isSdkVerify) {
                        finishWithResult(false, verifyMode, "0","0");
                    } else {
                        finishWithError(verifyMode, ticket, errormsg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (isSdkVerify) {
                finishWithResult(false, faceIdMode, "0", "0");
            } else {
                finishWithError(faceIdMode, "", "");
            }
        }
    }

    private void finishWithError(String server_type, String ticket, String errCode) {
        // errCode is parsed to int, and empty or non-numeric text leaves 0: "-100001" gives
        // -100001, "abc" gives 0.
        int errorCode = 0;
        try {
            errorCode = TextUtils.isEmpty(errCode)? 0 : Integer.valueOf(errCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        onVerifyResult(this, false, null, null, errorCode);
        finishVerify(this, false);
    }

    private void finishWithResult(boolean state, String server_type, String ticket, String randputrandstr) {
        Intent data = new Intent();
        data.putExtra("ticket", ticket);
        data.putExtra("randstr", randputrandstr);
        data.putExtra("server_type", server_type);
        data.putExtra("verify_state", state);

        // The caller reads verify_state, ticket, randstr and server_type from the result intent
        // under result code 10001.
        setResult(10001, data);
        finishVerify(this, false);
    }

    private void readIntentAndVerify() {
        Intent intent = getIntent();
        verifyParam = intent.getStringExtra("verify_parm");
        isSdkVerify = intent.getBooleanExtra("sdk_verify_tag", false);
        notifyObserversTag = intent.getIntExtra("notify_observers_tag", 0);
        FaceVerifyManager.getInstance().setStatus(notifyObserversTag);
        if (FaceVerifyManager.getInstance().isSupported()) {
            registerVerifyCallback();

            // Without verify_parm the parameters are requested from the handler registered under
            // 14, and the dialog stays up until verifyCallback answers.
            if (TextUtils.isEmpty(verifyParam)) {
                ((OrderService) SdkContext.getInstance().getHandler(14)).requestVerifyService(faceIdMode);
            } else {
                // 游戏服动态传入,直接认证
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                startVerifyFromJson(verifyParam);
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // SDKVerify
            if (isSdkVerify) {
                // Unsupported devices fail at once: SDK mode with "0" values, the other mode with
                // error code -100001.
                finishWithResult(false, faceIdMode, "0","0");
            } else {
                finishWithError(faceIdMode, "abi_is_nonsupport", "-100001");
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback so SdkContext no longer delivers responses to this destroyed
        // activity.
        SdkContext.getInstance().removeListener(verifyCallback);
    }

}
