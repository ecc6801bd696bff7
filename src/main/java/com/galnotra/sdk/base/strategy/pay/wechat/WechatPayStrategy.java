/*
 * Runs a WeChat Pay purchase in steps that pass through SdkContext listeners. startPay merges the
 * order parameters, checks that the WeChat API client exists and the app is installed, registers
 * payCallback and asks the AbusePreventionHandler to start the order. payCallback turns the JSON
 * reply into a PayReq, registers payResultListener and sends the request to WeChat.
 * payResultListener matches the returned response by prepay id and maps it to an SDK result code.
 * Every outcome goes through notifyResult, which shows failure messages on the main thread and
 * passes the result on to the base strategy.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galnotra.sdk.ActivityResultHandler;
import com.galnotra.sdk.PayErrorHandler;
import com.galnotra.sdk.PayResultListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ResultCallback;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.AbusePreventionHandler;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayStrategy extends BaseDomesticPayStrategy {
    /**
     * Null when no app id is configured; startPay then fails at once with -1.
     */
    public IWXAPI wxApi;
    /**
     * The request last sent to WeChat; its prepayId is how payResultListener recognizes the
     * response that belongs to it.
     */
    public PayReq payReq;
    public ActivityResultHandler activityListener;
    public String appId;

    public static final String TAG = "WechatPayStrategy";

    /**
     * Parameters of the current order, passed with every notifyResult; startPay adds to it without
     * clearing, so keys from an earlier order on the same instance remain unless overwritten.
     */
    public final Map<String, String> params = new HashMap<String, String>();

    public final ResultCallback payCallback = new ResultCallback() {
        @Override
        public void onError(Map<String, String> param, Bundle reserved, int errCode) {
            notifyResult(false, errCode, params);
            SdkContext.getInstance().removeListener(this);
        }

        @Override
        public void onSuccess(Map<String, String> param, Bundle reserved, JSONObject resp) {
            // Without an order reply or a WeChat client nothing can be sent, so the order fails
            // with -1.
            if (resp == null || wxApi == null) {
                notifyResult(false, -1, params);
                SdkContext.getInstance().removeListener(this);
                return;
            }
            payReq = new PayReq();
            payReq.appId = appId;
            try {
                // All six fields are required; the first missing one throws, the catch below
                // reports -1, and sendReq is never reached.
                if (resp.has("partnerid")) {
                    payReq.partnerId = resp.getString("partnerid");
                } else {
                    throw new JSONException("missing partnerid");
                }
                if (resp.has("prepayid")) {
                    payReq.prepayId = resp.getString("prepayid");
                } else {
                    throw new JSONException("missing prepayid");
                }
                if (resp.has("package")) {
                    payReq.packageValue = resp.getString("package");
                } else {
                    throw new JSONException("missing package");
                }
                if (resp.has("noncestr")) {
                    payReq.nonceStr = resp.getString("noncestr");
                } else {
                    throw new JSONException("missing noncestr");
                }
                if (resp.has("timestamp")) {
                    payReq.timeStamp = resp.getString("timestamp");
                } else {
                    throw new JSONException("missing timestamp");
                }
                if (resp.has("sign")) {
                    payReq.sign = resp.getString("sign");
                } else {
                    throw new JSONException("missing sign");
                }
                //register for pay result
                SdkContext.getInstance().addListenerForType(payResultListener, 0);
                wxApi.sendReq(payReq);
            } catch (JSONException e) {
                LLog.w(TAG, "e:", e);
                notifyResult(false, -1, params);
            }
            // Reached on both the sent path and the failed path, so this callback handles a single
            // order reply and is then removed.
            SdkContext.getInstance().removeListener(this);
        }
    };

    public final PayResultListener payResultListener = new PayResultListener() {
        @Override
        public void onResult(PayResp resp) {
            if (payReq == null) {
                notifyResult(false, -1, params);
                return;
            }
            // A response whose prepayId differs from the last request is skipped and the listener
            // stays registered for its own response.
            if (resp != null && resp.prepayId.equals(payReq.prepayId)) {
                switch (resp.errCode) {
                    case 0:
                        notifyResult(true, 0, params);
                        break;
                    // WeChat's -2 means the user cancelled; it becomes -40, which notifyResult
                    // only logs without a toast.
                    case -2:
                        notifyResult(false, -40, params);
                        break;
                    default:
                        if (WechatPayStrategy.this.type != null) {
							LLog.re(WechatPayStrategy.this.type.name() , "Pay failed, errCode = " + resp.errCode + ", errMsg = " + resp.errStr );
                        }
                        notifyResult(false, -1, params);
                        break;
                }
                // Only a matched response unregisters the listener.
                SdkContext.getInstance().removeListener(payResultListener);
            }
        }
    };

    public WechatPayStrategy(Activity act, PayType type, BasePayStrategy.PayCallback callback) {
        super(act, type, callback);
        if (act != null) {
            //获取AppId
            appId = SdkContext.getInstance().getReadableConfig().getString("lilith_sdk_wechat_app_id");
            if (!TextUtils.isEmpty(appId)) {
                wxApi = WXAPIFactory.createWXAPI(act, appId);
                wxApi.registerApp(appId);
            }

            // When the activity with this class name closes, both listeners are removed, so no pay
            // result is delivered to this strategy after that.
            activityListener = new ActivityResultHandler(act.getClass().getName()) {
                @Override
                public void onClose() {
                	 SdkContext.getInstance().removeListener(payResultListener);
                     SdkContext.getInstance().removeListener(activityListener);
                }
            };
            SdkContext.getInstance().addListenerForType(activityListener, 1);
        }
    }

    @Override
    public View buildPayView() {
        // Returns null without an activity; otherwise a radio button with a fixed resource id and
        // empty text, so only the WeChat Pay drawable shows.
        final Activity act = getActivity();
        if (act != null) {
            RadioButton button = new RadioButton(act);
            button.setId(R.id.lilith_sdk_domestic_radio_pay_wechat);
            button.setButtonDrawable(R.drawable.lilith_sdk_domestic_wechat_pay);
            button.setText("");
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(params);
            return button;
        }
        return null;
    }

    @Override
    public void startPay(Map<String, String> reserved2, Map<String, String> param, Map<String, String> extra) {
        // LinkedHashMap keeps insertion order: entries from reserved2 first, then body, detail and
        // total_fee.
        final Map<String, String> reqParam = new LinkedHashMap<>();
        //检查参数
        if (reserved2 != null) {
            reqParam.putAll(reserved2);
        }
        // Values from extra overwrite same-named keys from reserved2; e.g. reserved2 total_fee=1
        // with pay_value=600 sends total_fee=600. A missing key in extra stores a null value.
        if (extra != null) {
            reqParam.put("body", extra.get("pay_name"));
            reqParam.put("detail", extra.get("pay_desc"));
            //商品价格
            reqParam.put("total_fee", extra.get("pay_value"));
        }
        params.putAll(reqParam);

        //检查API状态和是否安装微信
        if (wxApi != null) {
            // Both early failures return before payCallback is registered, so there is nothing to
            // unregister.
            if (!wxApi.isWXAppInstalled()) {
                notifyResult(false, -45, params);
                return;
            }
        } else {
            notifyResult(false, -1, params);
            return;
        }
        //start wechat pay process
        SdkContext.getInstance().addListenerForType(payCallback, 3);
        ((AbusePreventionHandler) SdkContext.getInstance().getHandler(4))
                .startPay(reqParam, null);
    }

    @Override
    public void notifyResult(final boolean resultSuccess, final int errCode, final Map<String, String> params) {
        // Toasts are shown on the main thread through this post, so notifyResult can be called
        // from listener threads; the base result below is sent at once and can run before the
        // toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity act = getActivity();
                if (act != null && !resultSuccess) {//当支付失败的时候处理消息汇报
                    String wechatPayName = act.getString(R.string.lilith_sdk_domestic_wechat_pay_name);
                    LLog.re("WechatPayStrategy", "wechat pay failed, errCode = " + errCode);
                    switch (errCode) {
                    	// Set by startPay when WeChat is not installed; the app name fills both
                    	// placeholders of the message.
                    	case -45:
                            ToastHelper.makeText(act,
                            		act.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed, wechatPayName, wechatPayName), 0).show();
                            break;
                        // Generic failures, including the -1 used for bad replies and unknown
                        // WeChat errors, show the error text followed by the contact phone number
                        // in blue and log a trace event.
                        case -42:
                        case -41:
                        case -1:
                            SpannableStringBuilder sBuilder = new SpannableStringBuilder();
                            sBuilder.append(act.getString(R.string.lilith_sdk_domestic_err_third_party_pay));
                            sBuilder.append(act.getString(R.string.lilith_sdk_domestic_config_phone_num),
                                    new ForegroundColorSpan(act.getResources().getColor(R.color.lilith_sdk_font_content_blue)),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ToastHelper.makeText(act, sBuilder, Toast.LENGTH_SHORT).show();
                            LLog.reportTraceLog("pay_error", "pay", "errcode=" + errCode);
                            break;
                        case -40://用户取消支付。不提示用户支付失败
                        	LLog.reportTraceLog("pay_user_cancel", "pay", "");
                        	break;
                        // Any other code is left to PayErrorHandler.
                        default:
                            PayErrorHandler.handleError(act, errCode);
                            break;
                    }
                }
            }
        });
        super.notifyResult(resultSuccess, errCode, params);
    }
}
