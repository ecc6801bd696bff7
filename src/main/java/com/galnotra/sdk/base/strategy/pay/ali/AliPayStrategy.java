/*
 * Payment strategy for a third-party wallet app. It supplies a logo radio button as its pay view.
 * startPay merges the caller parameters with the product name, description and price, registers
 * payObserver for result type 3 and asks handler 4 to create the order. When the order and sign
 * come back, payObserver builds an order string, runs AliPayTask on a new thread and maps the
 * returned status to an SDK error code. The overridden notifyResult shows toasts or trace reports
 * on the main thread and then lets the base class deliver the callback. The payParams field
 * collects the request entries and is the map handed to every result callback.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galnotra.sdk.AbusePreventionHandler;
import com.galnotra.sdk.AliPayTask;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.PayResult;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ResultCallback;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayStrategy extends BaseDomesticPayStrategy {

    public static final String TAG = "AliPayStrategy";

    /**
     * Entries are added on each startPay and nothing here clears them, so keys from an earlier
     * payment stay unless they are overwritten.
     */
    public final Map<String, String> payParams = new HashMap<>();

    public AliPayStrategy(Activity activity, PayType payType,
            BasePayStrategy.PayCallback payCallback) {
        super(activity, payType, payCallback);
    }

    @Override
    public View buildPayView() {
        // Returns null when the strategy has no activity.
        if (getActivity() != null) {
            RadioButton payLogo = new RadioButton(getActivity());
            payLogo.setId(R.id.lilith_sdk_domestic_radio_pay_ali);
            payLogo.setButtonDrawable(R.drawable.lilith_sdk_domestic_ali_pay);
            // The text is blank, so the drawable is the only visible content.
            payLogo.setText("");
            payLogo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return payLogo;
        }
        return null;
    }

    @Override
    public void startPay(Map<String, String> params, Map<String, String> initInfo,
            Map<String, String> payInfo) {
        // A LinkedHashMap keeps insertion order: the caller's params come first, then subject,
        // body and total_fee.
        Map<String, String> payParams = new LinkedHashMap<>();

        String prefix = "";
        // For type code 101 the caller's own map is changed in place so that pay_type becomes "3",
        // and the body gets a prefix. For example, pay_desc "60 gems" becomes body "ali_60 gems".
        if (getType().getPayType() == 101) {
            if (params != null) {
                // 更新 pay_type
                params.put("pay_type", String.valueOf(3));
            }
            prefix = "ali_";
        }
        if (params != null) {
            payParams.putAll(params);
        }
        // A key missing from payInfo still puts a null value for subject, body or total_fee.
        if (payInfo != null) {
            payParams.put("subject", payInfo.get("pay_name"));
            payParams.put("body", prefix + payInfo.get("pay_desc"));
            payParams.put("total_fee", payInfo.get("pay_value"));
        }
        // The field copy is what the observer later passes to notifyResult. The local map is what
        // gets sent to the server.
        this.payParams.putAll(payParams);
        // The observer is registered before the request is issued. It removes itself on both the
        // success and the error path.
        SdkContext.getInstance().addListenerForType(payObserver, 3);
        // 异步向服务器请求需要支付宝支付的订单
        AbusePreventionHandler handler = (AbusePreventionHandler) SdkContext.getInstance()
                .getHandler(4);
        handler.startPay(payParams, null);
    }

    public final ResultCallback payObserver = new ResultCallback() {
        @Override
        public void onSuccess(Map<String, String> requestParams, Bundle headers, JSONObject data) {
            // A null data object goes straight to removing the listener, without any notifyResult
            // call.
            if (data != null) {
                JSONObject jsonObject = data;
                String order = null;
                String sign = null;
                try {
                    // getString throws when a key is missing. Then order or sign stays null and
                    // the empty check below falls through to the -1 report.
                    order = jsonObject.getString("order");
                    sign = jsonObject.getString("sign");
                } catch (JSONException e) {
                    LLog.w(TAG, "mPaySignObserver.onSuccess:", e);
                }
                if (!TextUtils.isEmpty(order) && !TextUtils.isEmpty(sign)) {
                    try {
                        // 透传到支付宝客户端的信息
                        final String orderInfo = new StringBuilder(order)
                                .append("&sign=")
                                .append("\"")
                                .append(URLEncoder.encode(sign, "UTF-8"))
                                .append("\"&sign_type=\"RSA\"")
                                .toString();

                        // The pay call runs off the callback thread. Each notifyResult from here
                        // posts its UI work back to the main looper.
                        Thread payThread = new Thread() {
                            @Override
                            public void run() {
                                String result = new AliPayTask(getActivity()).pay(orderInfo, true);
                                PayResult payResult = new PayResult();
                                payResult.parse(result);
                                /**
                                 * resultStatus 为 9000 代表支付成功
                                 */
                                int errorCode = -1;
                                // Status mapping: 9000 succeeds only if success is "true" and a
                                // sign is present, otherwise it reports -1. 4000 gives -41, 8000
                                // gives -42, 6001 gives -40, 6002 gives -2, and any other status
                                // gives -1.
                                switch (payResult.getResultStatus()) {
                                case 9000:
                                    String success = payResult.getSuccess();
                                    String signData = payResult.getSign();
                                    if ("true".equals(success) && !TextUtils.isEmpty(signData)) {
                                        notifyResult(true, 0, payParams);
                                    } else {
                                        // 支付失败, success or sign == null
                                        notifyResult(false, -1, payParams);
                                    }
                                    break;
                                case 4000:
                                    // The trace log is written only when the type is known, but
                                    // the error code is reported either way.
                                    if (AliPayStrategy.this.type != null) {
                                        LLog.re(AliPayStrategy.this.type.name(), "Pay failed, errCode = " + payResult
                                                .getResultStatus());
                                    }
                                    errorCode = -41;
                                    notifyResult(false, errorCode, payParams);
                                    break;
                                case 8000:
                                    if (AliPayStrategy.this.type != null) {
                                        LLog.re(AliPayStrategy.this.type.name(), "Pay failed, errCode = " + payResult
                                                .getResultStatus());
                                    }
                                    errorCode = -42;
                                    notifyResult(false, errorCode, payParams);
                                    break;
                                case 6001:
                                    // 用户取消
                                    errorCode = -40;
                                    notifyResult(false, errorCode, payParams);
                                    break;
                                case 6002:
                                    if (AliPayStrategy.this.type != null) {
                                        LLog.re(AliPayStrategy.this.type.name(), "Pay failed, errCode = " + payResult
                                                .getResultStatus());
                                    }
                                    errorCode = -2;
                                    notifyResult(false, errorCode, payParams);
                                    break;
                                default:
                                    // 其他失败
                                    if (AliPayStrategy.this.type != null) {
                                        LLog.re(AliPayStrategy.this.type.name(), "Pay failed, errCode = " + payResult
                                                .getResultStatus());
                                    }
                                    errorCode = -1;
                                    notifyResult(false, errorCode, payParams);
                                    break;
                                }
                            }
                        };
                        payThread.start();
                        // Once the thread is started the observer unregisters, and the return
                        // skips the failure report below.
                        SdkContext.getInstance().removeListener(this);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        LLog.w(TAG, "mPaySignObserver.onSuccess:", e);
                    }
                }
                // 支付宝支付签名失败
                notifyResult(false, -1, payParams);
            }

            SdkContext.getInstance().removeListener(this);
        }

        @Override
        public void onError(Map<String, String> requestParams, Bundle headers, int errorCode) {

            // The server's error code is passed through unchanged, so unknown values reach the
            // PayErrorHandler default branch.
            notifyResult(false, errorCode, payParams);
            SdkContext.getInstance().removeListener(this);
        }
    };

    @Override
    public void notifyResult(final boolean success, final int errorCode,
            final Map<String, String> payParams) {
        // This runnable is posted before the base class posts the listener callback, so on the
        // main looper the toast runs first.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();

                // A success, or a missing activity, skips all UI, but super.notifyResult still
                // delivers the result.
                if (activity != null && !success) {
                    // The name is used only in the -45 branch, where it fills both placeholders of
                    // the message.
                    String aliName = activity.getString(R.string.lilith_sdk_ali_name);
                    switch (errorCode) {
                    case -40:
                        LLog.reportTraceLog("pay_user_cancel", "pay", "");
                        break;
                    // -41 and -42 fall through to the same third-party error toast as -1. The
                    // trace still records the exact code.
                    case -41:
                    case -42:
                        // 与 -1 一样提示第三方支付错误
                    case -1:
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay));
                        // The span colours only the appended phone-number text.
                        builder.append(activity
                                        .getString(R.string.lilith_sdk_domestic_config_phone_num),
                                new ForegroundColorSpan(activity.getResources()
                                        .getColor(R.color.lilith_sdk_font_content_blue)),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ToastHelper.makeText(activity, builder,
                                Toast.LENGTH_SHORT).show();
                        LLog.reportTraceLog("pay_error", "pay",
                                "errcode=" + errorCode);
                        break;
                    case -45:     // 未安装支付宝客户端
                        ToastHelper.makeText(activity,
                                activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed,
                                        aliName, aliName), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // Every other code, including -2 and server error codes, goes to the
                        // shared error handler.
                        PayErrorHandler.handleError(activity, errorCode, null);
                        break;
                    }
                }
            }
        });

        // Called right away on the current thread. The base class then posts the listener callback
        // after the UI runnable above.
        super.notifyResult(success, errorCode, payParams);
    }
}
