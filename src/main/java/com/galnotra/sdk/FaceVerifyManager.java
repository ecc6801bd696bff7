/*
 * Runs one face-verification round with the bundled face SDK and reports the outcome through a
 * VerifyCallback. startVerify stores the callback, reads the app id and licence from config,
 * copies the order fields from the params JSON into both a request and instance fields, then calls
 * loginAndVerify. That method initialises the SDK with a bundle. On login success it checks the
 * camera permission, may show a confirmation dialog, and then runs startFaceVerify. The result
 * listener reads the stored loginFlow, orderId, orderSign, sessionToken and requestId, so
 * startVerify must set them before any result arrives.
 */
package com.galnotra.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;

import org.json.JSONObject;

public class FaceVerifyManager {

    public static final String TAG = "VerifyFaceManager";

    /**
     * Shared instance created lazily by getInstance; startVerify routes its loginAndVerify call
     * through it.
     */
    public static FaceVerifyManager instance;
    /**
     * Static, so the id and licence read by the latest startVerify go into every later
     * loginAndVerify bundle.
     */
    public static String appId;
    public static String appLicence;
    public final String callbackAction = "verify_face_id_call_back";

    /**
     * 回调参数
     */
    public boolean loginFlow = false;
    public int status = 0;
    public String faceIdMode = "";
    public String sessionToken = "";
    public String requestId = "";
    public String orderSign = "";
    public String orderId = "";

    /**
     * WB SDK所支持的CPU abi类型
     */
    public String[] supportedAbis = new String[]{"armeabi", "armeabi-v7a", "arm64-v8a"};

    /**
     * Checks for null twice: the outer check skips locking once the instance exists, and the inner
     * one stops a thread that waited on the lock from creating a second instance.
     */
    public static FaceVerifyManager getInstance() {
        //区域内加入一个判断，可以让多个线程排队访问，依次进入
        if (instance == null) {
            synchronized (FaceVerifyManager.class) {
                if (instance == null) {
                    instance = new FaceVerifyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Set by startVerify. Every reporting path checks it for null first. The order-flow success
     * branch reports nothing through it.
     */
    public VerifyCallback listener = null;

    public void setStatus(int status) {
        this.status = status;
    }

    public void startVerify(Context context, boolean loginFlow, String sessionToken, String requestId, JSONObject params, VerifyCallback callback) {
        listener = callback;
        appId = AppUtils.getConfigValue(context, "open_api_appid", "");
        appLicence = AppUtils.getConfigValue(context, "app_licence", "");
        this.loginFlow = loginFlow;
        // With no params the method stops here, after the callback and config values are stored,
        // and the callback is never called.
        if (params == null) {
            return;
        }
        FaceBundleHelper.FaceVerifyRequest request = new FaceBundleHelper.FaceVerifyRequest();
        request.faceId = params.optString("faceid", "");
        request.nonce = params.optString("nonce", "");
        request.orderId = params.optString("orderid", "");
        request.userId = params.optString("userid", "");
        request.sign = params.optString("sign", "");
        request.version = params.optString("version", "");
        request.faceIdMode = params.optString("faceid_mode", "");
        request.orderSign = params.optString("order_sign", "");

        // Kept on the instance as well as in the request because the SDK result listener reads
        // them when verification finishes.
        faceIdMode = params.optString("faceid_mode", "");
        orderId = params.optString("orderid", "");
        orderSign = params.optString("order_sign", "");
        this.sessionToken = sessionToken;
        this.requestId = requestId;

        try {
            // params may carry an error field holding a JSON string, and its message object is
            // re-serialised into request.error. Any parse failure, including a missing message, is
            // only printed, so verification still goes ahead.
            String error = params.optString("error");
            if (!TextUtils.isEmpty(error)) {
                request.error = new JSONObject(error).optJSONObject("message").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FaceVerifyManager.getInstance().loginAndVerify(context, request);
    }

    public boolean isSupported() {
        return true;
    }

    private void showPrivacyDialog(final Context context, final FaceBundleHelper.FaceVerifyRequest request) {
        boolean isShowPrivacy = false;
        try {
            // Reading the flag can throw; the flag then stays false and verification starts
            // without the dialog.
            isShowPrivacy = AppUtils.getConfigValue(context, "lilith_sdk_is_show_privacy_dialog", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isShowPrivacy) {
            startFaceVerify(context, request);
            return;
        }

        // The dialog cannot be cancelled, so its confirm button is the only way out, and it starts
        // verification; the camera permission itself is not requested here.
        final AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle("提示").setMessage("为了识别是否是用户本人操作以保障账号安全，游戏需要开启相机权限完成人脸识别。").setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startFaceVerify(context, request);
                }
            }).create().show();
    }

    private void startFaceVerify(final Context context, FaceBundleHelper.FaceVerifyRequest request) {
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(context, new WbCloudFaceVeirfyResultListener() {
            @Override
            public void onFinish(WbFaceVerifyResult result) {
                String msg = "unknown";
                if (result != null) {
                    // On success in the order flow, the stored order data goes to verifyOrder of
                    // the handler fetched with id 14 and the callback is not invoked. In the login
                    // flow the callback receives the mode and order fields.
                    if (result.isSuccess()) {
                        // 刷脸成功回调
                        if (!loginFlow) {
                            ((OrderService) SdkContext.getInstance().getHandler(14)).verifyOrder(orderId, orderSign, sessionToken, FaceVerifyManager.this.requestId);
                        } else {
                            if (listener != null) {
                                listener.onSuccess(faceIdMode, orderId, orderSign);
                            }
                        }
                        return;
                    }

                    WbFaceError error = result.getError();
                    if (error != null) {
                        msg = "刷脸失败 domain=" + error.getDomain() + " ;code= " + error.getCode()
                            + " ;desc=" + error.getDesc() + ";reason=" + error.getReason();

                        // A compare-server failure replaces the generic message with the live rate
                        // and similarity scores.
                        if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                            //比对未通过时
                            msg = "对比失败，liveRate=" + result.getLiveRate()
                                + "; similarity=" + result.getSimilarity();
                        }
                    } else {
                        LLog.d(TAG, "sdk返回error为空！");
                    }
                }
                LLog.d(TAG, msg + " 0");
                if (listener != null) {
                    // A null result, or a result without an error, still reaches here with msg
                    // "unknown" and a null code.
                    listener.onFailure(faceIdMode, msg, result != null && result.getError() != null ? result.getError().getCode() : null);
                }
            }
        });
    }

    public void loginAndVerify(final Context context, final FaceBundleHelper.FaceVerifyRequest request) {
        // A null request or context returns silently and no callback fires.
        if (request == null || context == null) {
            return;
        }
        // The bundle uses the static appId and appLicence, so startVerify must have set them
        // first.
        Bundle data = FaceBundleHelper.buildBundle(appId, appLicence, request);

        WbCloudFaceVerifySdk.getInstance().initSdk(context, data, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginFailed(WbFaceError error) {
                String msg = "unknown";
                if (error != null) {
                    LLog.d(TAG, "登录失败！domain=" + error.getDomain() + " ;code= " + error.getCode()
                        + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    // Only a parameter-domain error gets a distinct message; every other domain is
                    // reported as a login failure.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        msg = "传入参数有误";
                    } else {
                        msg = "登录刷脸sdk失败";
                    }
                } else {
                    LLog.e(TAG, "sdk返回error为空！");
                }
                LLog.d(TAG, " >>> 人脸识别校验失败 " + msg);
                if (listener != null) {
                    listener.onFailure(faceIdMode, msg, error != null ? error.getCode() : null);
                }
            }

            @Override
            public void onLoginSuccess() {
                try {
                    // Without camera permission the flow goes through showPrivacyDialog, which
                    // still starts verification directly when the dialog flag is off. If the check
                    // throws, the exception is printed and verification starts as if permission
                    // were granted.
                    if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        showPrivacyDialog(context, request);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                startFaceVerify(context, request);
            }
        });
    }


    /**
     * The code passed to onFailure is null when the SDK supplied no error object.
     */
    public interface VerifyCallback {
        void onSuccess(String faceIdMode, String orderId, String orderSign);

        void onFailure(String faceIdMode, String msg, String code);
    }
}
