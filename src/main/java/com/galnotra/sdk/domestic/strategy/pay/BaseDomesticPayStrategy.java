/*
 * Normalises payment parameters before any concrete payment starts; doPay is final, so every
 * subclass payment passes through it. It copies the caller's map and uses CNY when pay_currency is
 * absent. It runs an integer pay_value through CurrencyFormatter for that currency, then calls
 * startPay with both the original map and the processed copy, which is also kept in payParams.
 */
package com.galnotra.sdk.domestic.strategy.pay;

import android.app.Activity;

import com.galnotra.sdk.CurrencyFormatter;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseDomesticPayStrategy extends BasePayStrategy {

    public Map<String, String> payParams;

    public BaseDomesticPayStrategy(Activity activity, PayType payType, BasePayStrategy.PayCallback callback) {
        super(activity, payType, callback);
    }

    @Override
    public final void doPay(Map<String, String> config, Map<String, String> payParams) {
        // Works on a copy so the caller's map keeps its original pay_value; a null map throws
        // NullPointerException here.
        this.payParams = new HashMap<String, String>(payParams);

        String currency = "CNY";
        if (this.payParams.containsKey("pay_currency")) {
            currency = this.payParams.get("pay_currency");
        }

        if (this.payParams.containsKey("pay_value")) {
            String payValue = this.payParams.get("pay_value");
            int intPayDxp = 0;

            // A pay_value that is not an integer is logged and rethrown, so no payment starts.
            try {
                // A pay_value key mapped to null also fails here, since parseInt(null) throws
                // NumberFormatException.
                intPayDxp = Integer.parseInt(payValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                throw e;
            }

            int value = CurrencyFormatter.format(intPayDxp, currency);
            this.payParams.put("pay_value", String.valueOf(value));
        }

        startPay(config, payParams, this.payParams);
    }

    public abstract void startPay(Map<String, String> config, Map<String, String> payParams, Map<String, String> processedParams);

}
