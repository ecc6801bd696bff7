/*
 * Shows a payment page for one amount, lets the user pick a channel and starts the matching pay
 * strategy, reporting the outcome as a broadcast. onCreate reads the order from the intent into
 * payInfo, registers one strategy per enabled PayType in payStrategies, then binds the views. The
 * pay button either calls startPay directly or, for users flagged by abuse prevention, asks the
 * abuse-prevention handler to check the charge limit; chargeLimitObserver then either starts
 * payment or cancels. Strategies report back through onSuccess and onFailure. Success, cancel and
 * connection errors each send a broadcast with type 5 and close the page.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.AbusePreventionHandler;
import com.galnotra.sdk.BaseLoadingDialog;
import com.galnotra.sdk.ChargeLimitObserver;
import com.galnotra.sdk.CurrencyFormatter;
import com.galnotra.sdk.DebouncedClickListener;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.PayChannelManager;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ActionNames;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class PayActivity extends BaseActivity implements View.OnClickListener, BasePayStrategy.PayCallback {

    /**
     * Handles charge-limit check results. It is registered in onResume and unregistered in
     * onPause, so it is attached only while the page is resumed.
     */
    public ChargeLimitObserver chargeLimitObserver = new ChargeLimitObserver() {
        @Override
        public void onRequestFailed(Map<String, String> reqParams, int errCode) {
            super.onRequestFailed(reqParams, errCode);

            LLog.re("CheckChargeLimit", "failed, errCode=" + errCode);
            // A failed request still goes on to payment only when errCode is 104 and the request
            // carried an id. Any other code, or 104 without an id, cancels through
            // showConnectionError.
            boolean continueReq = errCode == 104;
            if (continueReq && reqParams.containsKey("id")) {
                // throws if the id is not a number
                Integer.parseInt(reqParams.get("id"));

                PayActivity.this.startPay(PayActivity.this.payType.getPayType());
            } else {
                PayActivity.this.showConnectionError();
            }
        }

        @Override
        public void onRequestSucceeded(Map<String, String> reqParams, JSONObject jsPayLimit) {
            // Any exception here, including one from parsing the id, is handled like a connection
            // failure: a toast, a cancel broadcast and closing the page.
            try {
                // A missing charge_limit counts as "normal", so payment proceeds.
                String chargeLimit = jsPayLimit.optString("charge_limit", "normal");
                // While the audit flag is set, payment starts whatever charge_limit says.
                if (SdkContext.getInstance().getAudit()) {
                    LLog.e("AbusePreventionManager", "SDKRuntime.getInstance().getAudit()==PayCheckChargeLimitObserver==" + SdkContext.getInstance().getAudit());
                    PayActivity.this.startPay(PayActivity.this.payType.getPayType());
                } else if ("normal".equals(chargeLimit)) {
                    // throws if the id is not a number
                    Integer.parseInt(reqParams.get("id"));
                    PayActivity.this.startPay(PayActivity.this.payType.getPayType());
                } else {
                    // Any other value blocks payment. total_limited and single_limited each get
                    // their own notice, and every other value gets the generic one. The user is
                    // told, a cancel broadcast is sent, the page closes and the raw response is
                    // traced.
                    String msg = "";
                    if ("total_limited".equals(chargeLimit))
                        msg = PayActivity.this.getResources().getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_amount_total_limit);
                    else if ("single_limited".equals(chargeLimit))
                        msg = PayActivity.this.getResources().getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_amount_single_limit);
                    else msg = PayActivity.this.getResources().getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_amount_limit_no);

                    ToastHelper.makeText(PayActivity.this, msg, Toast.LENGTH_LONG).show();

                    PayActivity.this.notifyPayCanceled();
                    PayActivity.this.closeActivity();

                    LLog.reportTraceLog("pay_check_charge_limit", "pay", "charge_limited=" + jsPayLimit.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();

                PayActivity.this.showConnectionError();

                LLog.re("pay_check_charge_limit", "e=" + e.toString());
            }
        }
    };

    /**
     * Created fresh by each startPay. It is dismissed on success, on failure and on every resume.
     */
    public LoadingDialog loadingDialog;

    /**
     * Channel chosen in onClick. It defaults to TYPE_ALI, so a pay click without any selection
     * uses that channel.
     */
    public PayType payType = PayType.TYPE_ALI;

    /**
     * Price taken from the pay_value extra. It is displayed divided by 100 (648 shows as 6.48) and
     * is sent unchanged in broadcasts and in the limit check.
     */
    public int amount;
    public String currency;

    public ImageButton closeButton;

    public TextView showAmountText;

    public RelativeLayout aliPayContent;
    public RelativeLayout huabeiPayContent;
    public RelativeLayout wechatPayContent;

    public RadioButton aliPayRadio;
    public RadioButton huabeiPayRadio;
    public RadioButton wechatPayRadio;

    public TextView showMoreChannelText;

    public Button payButton;

    /**
     * Order details read from the intent. The map is handed to each strategy at registration
     * through setInitInfo.
     */
    public final Map<String, String> payInfo = new HashMap<>();
    /**
     * Keys are the int value of a PayType; each value pairs that type's strategy with a name
     * string. Only enabled types whose strategy and name are non-null get an entry.
     */
    public final Map<Integer, Pair<BasePayStrategy, String>> payStrategies = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays while
        // payment details are shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(isLandscape() ? R.layout.lilith_sdk_domestic_activity_pay_landscape : R.layout.lilith_sdk_domestic_activity_pay);

        // payInfo must be filled before initViews, because initViews reads amount and currency for
        // the displayed price.
        initPayInfo();
        initViews();

        LLog.tr("page_pay");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LLog.tr("pay_user_cancel");

            notifyPayCanceled();
            closeActivity();

            return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    public void onPause() {
        super.onPause();

        unregisterCallback(this.chargeLimitObserver);
    }

    public void onResume() {
        super.onResume();

        // Closes the loading dialog left by startPay whenever the page comes back to the
        // foreground, so it does not stay over the page after the payment flow returns.
        BaseLoadingDialog baseLoadingDialog = this.loadingDialog;
        if (baseLoadingDialog != null)
            baseLoadingDialog.dismiss();

        registerCallback(this.chargeLimitObserver, 0);
        refreshWindow();
    }

    @Override
    public void onClick(View v) {
        // Each channel branch checks exactly one radio button and sets payType to match, keeping
        // the visible selection and the channel that will be paid in step.
        if (v == aliPayContent || v == aliPayRadio) {
            aliPayRadio.setChecked(true);
            huabeiPayRadio.setChecked(false);
            wechatPayRadio.setChecked(false);
            payType = PayType.TYPE_ALI;
        } else if (v == huabeiPayContent || v == huabeiPayRadio) {
            aliPayRadio.setChecked(false);
            huabeiPayRadio.setChecked(true);
            wechatPayRadio.setChecked(false);
            payType = PayType.TYPE_ALI_ACL;
        } else if (v == wechatPayContent || v == wechatPayRadio) {
            aliPayRadio.setChecked(false);
            huabeiPayRadio.setChecked(false);
            wechatPayRadio.setChecked(true);
            payType = PayType.TYPE_WECHAT;
        } else if (v == showMoreChannelText) {
            // The extra channel row is revealed only after the link's fade-out animation ends, and
            // the link is then removed from layout.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.lilith_sdk_domestic_button_out);

            showMoreChannelText.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    wechatPayContent.setVisibility(View.VISIBLE);
                    showMoreChannelText.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });

        } else if (v == closeButton) {
            notifyPayCanceled();
            LLog.tr("pay_user_cancel");
            closeActivity();
        } else if (v == payButton) {
            // Flagged users must pass the charge-limit check first, and the button's view id is
            // sent with the request. If no handler is returned, the click does nothing.
            if (((UserManager) SdkContext.getInstance().getManager(0)).getCurrentUser().userInfo.isAbusePrevented()) {
                AbusePreventionHandler abusePreventionHandler = (AbusePreventionHandler) SdkContext.getInstance().getHandler(4);
                if (abusePreventionHandler != null)
                    abusePreventionHandler.checkChargeLimit(amount, payType, v.getId());
            } else {
                startPay(payType.getPayType());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        notifyPayCanceled();
        closeActivity();
    }

    @Override
    public void onSuccess(int i, Map<String, String> map, BasePayStrategy basePayStrategy) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        // Remembers the successful channel as the last pay type.
        PayChannelManager.getInstance().setLastPayType(basePayStrategy.getType());

        // Success broadcast: type 5, success true, the price in the same units as amount, an empty
        // item_id and the strategy's type.
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));

        intent.putExtra("type", 5);
        intent.putExtra("success", true);
        intent.putExtra("price", amount);
        intent.putExtra("item_id", "");
        intent.putExtra("pay_type", basePayStrategy == null ? null : basePayStrategy.getType());

        sendBroadcast(intent);

        closeActivity();
    }

    @Override
    public void onFailure(int i, Map<String, String> map, BasePayStrategy basePayStrategy) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Reads the order from the intent, falling back to CNY when pay_currency is absent and to 0
     * when pay_value is absent. It then registers a strategy for each enabled PayType.
     */
    private void initPayInfo() {
        this.payInfo.clear();

        Intent intent = getIntent();
        if (intent != null) {
            currency = intent.hasExtra("pay_currency") ? intent.getStringExtra("pay_currency") : "CNY";

            amount = intent.getIntExtra("pay_value", 0);
            payInfo.put("pay_value", amount + "");
            payInfo.put("pay_name", intent.getStringExtra("pay_name"));
            payInfo.put("pay_desc", intent.getStringExtra("pay_desc"));
            payInfo.put("pay_currency", currency);
            payInfo.put("context", intent.getStringExtra("context"));
        } else {
            closeActivity();
        }

        // Each enabled type is keyed by its int pay type, the same value startPay looks up.
        if (StrategyRegistry.isPayTypeEnabled(PayType.TYPE_ALI)) {
            registerStrategy(StrategyRegistry.createPayStrategy(this, PayType.TYPE_ALI, this), payInfo, "lilith_rb_ali_pay", PayType.TYPE_ALI.getPayType());
        }

        if (StrategyRegistry.isPayTypeEnabled(PayType.TYPE_ALI_ACL)) {
            registerStrategy(StrategyRegistry.createPayStrategy(this, PayType.TYPE_ALI_ACL, this), payInfo, "lilith_rb_aliacl_pay", PayType.TYPE_ALI_ACL.getPayType());
        }

        if (StrategyRegistry.isPayTypeEnabled(PayType.TYPE_WECHAT)) {
            registerStrategy(StrategyRegistry.createPayStrategy(this, PayType.TYPE_WECHAT, this), payInfo, "lilith_rb_wx_pay", PayType.TYPE_WECHAT.getPayType());
        }

        if (StrategyRegistry.isPayTypeEnabled(PayType.TYPE_UNION)) {
            registerStrategy(StrategyRegistry.createPayStrategy(this, PayType.TYPE_UNION, this), payInfo, "lilith_sdk_domestic_radio_pay_union", PayType.TYPE_UNION.getPayType());
        }
    }

    private void initViews() {
        closeButton = (ImageButton) findViewById(R.id.ib_domestic_pay_close);

        showAmountText = (TextView) findViewById(R.id.tv_domestic_pay_show_amount);

        aliPayContent = (RelativeLayout) findViewById(R.id.rl_domestic_pay_ali_pay_content);
        huabeiPayContent = (RelativeLayout) findViewById(R.id.rl_domestic_pay_huabei_pay_content);
        wechatPayContent = (RelativeLayout) findViewById(R.id.rl_domestic_pay_wechat_content);

        showMoreChannelText = (TextView) findViewById(R.id.tv_domestic_pay_show_more_channel);

        aliPayRadio = (RadioButton) findViewById(R.id.rb_domestic_pay_ali_pay);
        huabeiPayRadio = (RadioButton) findViewById(R.id.rb_domestic_pay_huabei_pay);
        wechatPayRadio = (RadioButton) findViewById(R.id.rb_domestic_pay_wechat_pay);

        payButton = (Button) findViewById(R.id.btn_domestic_pay_pay);

        // Every listener is wrapped in DebouncedClickListener, which hands clicks on to this
        // activity's onClick.
        closeButton.setOnClickListener(new DebouncedClickListener(this));

        aliPayContent.setOnClickListener(new DebouncedClickListener(this));
        huabeiPayContent.setOnClickListener(new DebouncedClickListener(this));
        wechatPayContent.setOnClickListener(new DebouncedClickListener(this));

        showMoreChannelText.setOnClickListener(new DebouncedClickListener(this));

        payButton.setOnClickListener(new DebouncedClickListener(this));

        // Passes the currency symbol and amount / 100 to the format string, so an amount of 1200
        // is shown as 12.0.
        showAmountText.setText(getString(R.string.lilith_sdk_domestic_pay_value, new Object[]{CurrencyFormatter.getSymbol(currency), amount * 1.0D / 100.0D}));

        // When all channels should be shown, the WeChat row starts visible and the show-more link
        // is hidden.
        if (PayChannelManager.getInstance().shouldShowAllChannels()) {
            showMoreChannelText.setVisibility(View.GONE);
            wechatPayContent.setVisibility(View.VISIBLE);
        }

        // This config flag is checked last, so when it is set it overrides the previous block and
        // hides both the WeChat row and the link.
        if (AppUtils.getConfigValue(this, "lilith_sdk_is_vest", false)) {
            showMoreChannelText.setVisibility(View.GONE);
            wechatPayContent.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the strategy for the given pay type, replaces any open loading dialog with a new
     * one and starts the payment. For a type that was never registered, get returns null; the
     * exception that follows is caught and logged, so nothing is shown or started.
     */
    private void startPay(int payType) {
        try {
            BasePayStrategy basePayStrategy = payStrategies.get(payType).first;
            if (basePayStrategy != null) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                loadingDialog = new LoadingDialog(this).setMessage(R.string.lilith_sdk_domestic_loading);
                loadingDialog.show();

                basePayStrategy.pay();

                LLog.reportTraceLog("click_pay", "pay", "type=" + basePayStrategy.getType().toString() + ",info=" + this.payInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LLog.re("PayActivity", "e=" + e.toString());
        }
    }

    /**
     * Cancel broadcast with the same shape as the success one, but success is false and pay_type
     * is TYPE_NONE.
     */
    private void notifyPayCanceled() {
        Intent intent = new Intent(ActionNames.SessionStorage.getSdkDirName(this));
        intent.putExtra("type", 5);
        intent.putExtra("success", false);
        intent.putExtra("price", this.amount);
        intent.putExtra("item_id", "");
        intent.putExtra("pay_type", PayType.TYPE_NONE);
        sendBroadcast(intent);
    }

    /**
     * A null strategy or name is skipped and leaves that type without an entry. A second
     * registration for the same payType replaces the first.
     */
    public void registerStrategy(BasePayStrategy strategy, Map<String, String> initInfo, String name, int payType) {
        if (strategy != null && name != null) {
            Pair pair = new Pair(strategy, name);
            payStrategies.put(payType, pair);
            strategy.setInitInfo(initInfo);

        }
    }

    /**
     * Finishes with no enter animation and the button-out exit animation.
     */
    private void closeActivity() {
        super.finish();

        overridePendingTransition(0, R.anim.lilith_sdk_domestic_button_out);
    }

    /**
     * Tells the user about the connection error, reports a cancel and closes, so the caller always
     * receives one outcome broadcast.
     */
    private void showConnectionError() {
        ToastHelper.makeText(this, R.string.lilith_sdk_domestic_err_connection, Toast.LENGTH_LONG).show();

        notifyPayCanceled();

        closeActivity();
    }
}
